package t3.eldanex.gui.gridfs;

/**
 * Which file actions of the GridFS menu apply to the files selected in a GridFS view. A new state
 * allows none, which is what the menu shows when no GridFS view is active.
 */
public class GridFsFileState {

    public boolean canViewFile;
    public boolean canRenameFile;
    public boolean canEditMetadata;
    public boolean canSaveFile;
    public boolean canRemoveFile;
    public boolean canAddFile;
}
