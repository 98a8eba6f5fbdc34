package app.eldanex.gui;

import org.eclipse.swt.widgets.Shell;

/**
 * The main window as the resource explorer names it: the same single AppWindow and its shell.
 */
public final class MainWindow {

    private MainWindow() {
    }

    public static AppWindow getInstance() {
        return AppWindow.getInstance();
    }

    public static Shell getShell() {
        return AppWindow.getShell();
    }
}
