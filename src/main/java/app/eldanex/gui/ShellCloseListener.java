package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * Closing the main window ends the application, so running background operations are confirmed
 * first; a refusal keeps the window open. Otherwise the window is marked as exiting and releases
 * what it holds before the shell goes away.
 */
class ShellCloseListener extends ShellAdapter {
    final AppWindow appWindow;

    ShellCloseListener(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    @Override
    public void shellClosed(ShellEvent e) {
        if (!appWindow.confirmExit()) {
            e.doit = false;
            return;
        }
        appWindow.markExiting();
        appWindow.disposeResources();
    }
}
