package t3.utils.saved.ui.dialogs;

/**
 * Which control a bookmark save came from; recorded with each saved or edited bookmark.
 */
public enum BookmarkAction {
    QUERY_SAVE_BUTTON,
    QUERY_SAVE_AS_BUTTON,
    QUERY_SAVE_UNSAVED_CHANGES
}
