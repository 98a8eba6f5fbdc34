package t3.eldanex.gui.intellishell;

/**
 * An IntelliShell tab as the main window and the run menu act on it: run the script, the
 * statement at the cursor or the selection, and refresh (run the last script again).
 */
public interface IntelliShellPanel {

    void refreshContent();

    void run();

    void runAtCursor();

    void runSelection();

    boolean canRun();

    boolean canRunSelection();
}
