package t3.utils.gui.dialogs;

/**
 * What to do with unsaved changes when a tab closes.
 */
public enum SaveChoice {
    SAVE,
    SAVE_AS_FILE,
    DISCARD,
    DISCARD_ALL,
    CANCEL
}
