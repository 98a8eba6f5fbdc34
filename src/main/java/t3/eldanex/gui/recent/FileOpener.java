package t3.eldanex.gui.recent;

/**
 * Opens a file from a recent-files menu in the editor that offered it.
 */
public interface FileOpener {

    void openFile(String filePath);
}
