package t3.eldanex.gui.intellishell;

import org.eclipse.swt.widgets.Menu;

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

    /** How the tab runs its scripts; the run items show it. */
    Config getConfig();

    /** The settings the tab's scripts run with, opened from its settings item. */
    Settings getSettings();

    /** Adds the tab's own entries to its run menu, after the run items. */
    void fillMenu(Menu menu);

    interface Config {
        /** Whether scripts run in the raw shell of a script task rather than in a tab of their own. */
        boolean isRawShell();
    }

    interface Settings {
        void open();
    }
}
