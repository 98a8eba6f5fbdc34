package t3.utils.querymanager;

/**
 * Enum representing Save actions for a resource that may be read-only locked
 * SAVE - overwrite existing resource
 * SAVE_AS - save as a new resource
 * CANCEL - Cancel dialog
 */
public enum SaveAction {
    /**
     * Returned by QueryFolderHelper.chooseSaveAction. CANCEL means the user declined to save.
     */
    SAVE,
    SAVE_AS,
    CANCEL;
}
