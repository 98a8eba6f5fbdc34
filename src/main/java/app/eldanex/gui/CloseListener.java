package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * Runs a task once the main shell really closes. It is added after the window's own close
 * listener, so it sees whether that one vetoed the close (running operations the user did not
 * want to abort); a vetoed close runs nothing, and the listener is removed either way.
 */
class CloseListener extends ShellAdapter {
    final AppWindow appWindow;
    final Runnable task;

    CloseListener(AppWindow appWindow, Runnable task) {
        this.appWindow = appWindow;
        this.task = task;
    }

    @Override
    public void shellClosed(ShellEvent e) {
        AppWindow.getShell().removeShellListener(this);
        if (e.doit) {
            task.run();
        }
    }
}
