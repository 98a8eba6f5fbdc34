package t3.utils.gui.workbench;

import app.eldanex.gui.AppWindow;

/**
 * The program's main window as the start-up sees it: the page the user works in.
 */
public final class Workbench {

    private static final Workbench INSTANCE = new Workbench();

    private Workbench() {
    }

    public static Workbench getInstance() {
        return INSTANCE;
    }

    /** The main window's page; not active before the main window exists. */
    public WorkbenchPage getActivePage() {
        return new WorkbenchPage(AppWindow.getInstance() == null ? null : AppWindow.getShell());
    }
}
