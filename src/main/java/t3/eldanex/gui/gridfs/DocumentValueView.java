package t3.eldanex.gui.gridfs;

/**
 * A view of the files of a GridFS bucket, as the GridFS and Edit menus act on it: the file
 * actions on its selection, copying the selection, and which actions apply now.
 */
public interface DocumentValueView {

    void viewFile();

    void renameFile();

    void editMetadata();

    void saveFile();

    void removeFile();

    void addFile();

    /** Copies the selected files' names, one a line. */
    void copyValue();

    GridFsFileState getFileState();
}
