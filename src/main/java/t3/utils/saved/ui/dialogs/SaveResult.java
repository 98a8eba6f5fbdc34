package t3.utils.saved.ui.dialogs;

import java.util.Objects;

/**
 * Outcome of writing a saved query: not written, written unchanged, or written with new content.
 */
public enum SaveResult {
    BOOKMARK_NOT_SAVED,
    BOOKMARK_UNCHANGED,
    BOOKMARK_EDITED;

    /**
     * The result of a successful write of newValue over oldValue; a bookmark's text form is its
     * query, so a different text counts as an edit.
     */
    public static SaveResult isEdited(Object oldValue, Object newValue) {
        return Objects.equals(String.valueOf(oldValue), String.valueOf(newValue)) ? BOOKMARK_UNCHANGED : BOOKMARK_EDITED;
    }

    public boolean isSaved() {
        return this != BOOKMARK_NOT_SAVED;
    }
}
