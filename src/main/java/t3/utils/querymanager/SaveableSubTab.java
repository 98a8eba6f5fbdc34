package t3.utils.querymanager;

/**
 * A manager tab whose entries can be saved as bookmarks (the history tab).
 */
public interface SaveableSubTab extends BookmarkSubTab
{
    /**
     * Saves the selected entry as a bookmark.
     *
     * @param source the control the save came from, for usage tracking
     */
    void saveAs(Object source);

    /** Reads the entries again from their store and shows them. */
    void refreshTree();
}
