package t3.eldanex.gui.history.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.RecentItemStore;

/**
 * The queries run in collection tabs, kept between sessions for the query manager's history. They
 * are stored as JSON in "queryHistory.json" under the key "queryHistory".
 */
public class SessionHistory extends RecentItemStore {

    private static SessionHistory instance;

    public static synchronized SessionHistory getInstance() {
        if (instance == null) {
            instance = new SessionHistory();
        }
        return instance;
    }

    private SessionHistory() {
    }

    @Override
    protected String getKey() {
        return "queryHistory";
    }

    @Override
    protected String getFileName() {
        return "queryHistory.json";
    }

    /** The run queries, read back from their maps; undated ones get timestamps in file order. */
    @Override
    protected List createItems() {
        List saved = loadSaved();
        if (saved == null) {
            return null;
        }
        List<Bookmark> items = new ArrayList<>();
        for (Object map : saved) {
            items.add(Bookmark.fromMap((Map) map));
        }
        return assignTimestamps(items);
    }
}
