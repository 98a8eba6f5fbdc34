package app.utils.query.bookmark.core;

import t3.utils.saved.ui.dialogs.SaveResult;

/**
 * How an edit of a saved query ended, as usage tracking records it: the store's save outcomes, plus
 * the endings that never reach the store (the query was deleted, or nothing was selected).
 */
public enum BookmarkResult {
    BOOKMARK_NOT_SAVED,
    BOOKMARK_UNCHANGED,
    BOOKMARK_EDITED,
    BOOKMARK_DELETED,
    BOOKMARK_SELECTION_FAILURE;

    /** The result for what the store reported on writing the edit. */
    public static BookmarkResult of(SaveResult saveResult) {
        switch (saveResult) {
            case BOOKMARK_EDITED:
                return BOOKMARK_EDITED;
            case BOOKMARK_UNCHANGED:
                return BOOKMARK_UNCHANGED;
            default:
                return BOOKMARK_NOT_SAVED;
        }
    }
}
