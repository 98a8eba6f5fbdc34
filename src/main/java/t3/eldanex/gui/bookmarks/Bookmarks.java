package t3.eldanex.gui.bookmarks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.RecentItemStore;

/**
 * The queries the user bookmarked from the editors' recent lists, kept between sessions as JSON in
 * "bookmarks.json" under the key "bookmarks". The resources tree lists them with the other local
 * stores.
 */
public class Bookmarks extends RecentItemStore {

    private static Bookmarks instance;

    public static synchronized Bookmarks getInstance() {
        if (instance == null) {
            instance = new Bookmarks();
        }
        return instance;
    }

    private Bookmarks() {
    }

    @Override
    protected String getKey() {
        return "bookmarks";
    }

    @Override
    protected String getFileName() {
        return "bookmarks.json";
    }

    /** The stored queries, read back from their maps; undated ones get timestamps in file order. */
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
