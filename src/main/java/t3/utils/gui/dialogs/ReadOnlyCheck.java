package t3.utils.gui.dialogs;

/**
 * What to do with unsaved changes of a stored function when its tab closes.
 */
public enum ReadOnlyCheck {
    SAVE,
    DISCARD,
    DISCARD_ALL,
    CANCEL
}
