package t3.eldanex.gui.recent;

import java.util.ArrayList;
import java.util.List;

/**
 * What a bookmark store read from its settings file: the items, and whether the file held entries
 * that had to be mended on the way in (blank names, lost folders), so the store writes it back.
 */
public class BookmarkLoadResult {

    private final List<Bookmark> bookmarks;
    private final boolean migrated;

    public BookmarkLoadResult(List<? extends Bookmark> bookmarks, boolean migrated) {
        this.bookmarks = new ArrayList<>(bookmarks);
        this.migrated = migrated;
    }

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public boolean isMigrated() {
        return migrated;
    }
}
