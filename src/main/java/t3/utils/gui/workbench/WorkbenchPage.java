package t3.utils.gui.workbench;

import org.eclipse.swt.widgets.Shell;

/**
 * The page of the main window the user works in.
 */
public final class WorkbenchPage {

    private final Shell shell;

    WorkbenchPage(Shell shell) {
        this.shell = shell;
    }

    /** Whether the page is up: its window exists, is not closed and is shown. */
    public boolean isActive() {
        return shell != null && !shell.isDisposed() && shell.isVisible();
    }
}
