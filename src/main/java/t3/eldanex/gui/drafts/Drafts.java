package t3.eldanex.gui.drafts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.RecentItemStore;

/**
 * The queries the user has started but not saved yet, kept between sessions so none is lost. They
 * are stored as JSON in "drafts.json" under the key "drafts".
 */
public class Drafts extends RecentItemStore {

    private static Drafts instance;

    public static synchronized Drafts getInstance() {
        if (instance == null) {
            instance = new Drafts();
        }
        return instance;
    }

    private Drafts() {
    }

    @Override
    protected String getKey() {
        return "drafts";
    }

    @Override
    protected String getFileName() {
        return "drafts.json";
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
