package t3.eldanex.gui.sqltab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.RecentItemStore;

/**
 * The SQL statements the user has run, shared by all SQL tabs and kept between sessions as JSON in
 * "sqlHistory.json" under the key "sqlHistory".
 */
public class SqlHistory extends RecentItemStore {

    private static SqlHistory instance;

    public static synchronized SqlHistory shared() {
        if (instance == null) {
            instance = new SqlHistory();
        }
        return instance;
    }

    private SqlHistory() {
    }

    @Override
    protected String getKey() {
        return "sqlHistory";
    }

    @Override
    protected String getFileName() {
        return "sqlHistory.json";
    }

    /**
     * The run statements, read back from their maps as SQL items, since the tab loads them as
     * such; undated ones get timestamps in file order.
     */
    @Override
    protected List createItems() {
        List saved = loadSaved();
        if (saved == null) {
            return null;
        }
        List<Bookmark> items = new ArrayList<>();
        for (Object map : saved) {
            items.add(SqlItem.fromMap((Map) map));
        }
        return assignTimestamps(items);
    }
}
