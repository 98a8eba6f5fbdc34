package t3.utils.queries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.RecentItemStore;

/**
 * The queries the user has run from the query tabs, kept between sessions so they can be found and
 * opened again. They are stored as JSON in "queries.json" under the key "queries".
 */
public class QueryStore extends RecentItemStore {

    private static QueryStore instance;

    public static synchronized QueryStore getInstance() {
        if (instance == null) {
            instance = new QueryStore();
        }
        return instance;
    }

    private QueryStore() {
    }

    @Override
    protected String getKey() {
        return "queries";
    }

    @Override
    protected String getFileName() {
        return "queries.json";
    }

    /** The saved queries, read back from their maps; undated ones get timestamps in file order. */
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
