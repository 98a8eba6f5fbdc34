package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * What happens to failures no code catches on the program's background threads: they are logged
 * and shown in an error dialog over the main window. Failures on the UI thread go to the
 * display's handlers, which the start-up sets.
 */
public final class ExceptionHandlers {

    private ExceptionHandlers() {
    }

    public static void install(Shell shell) {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Logger.error(error, "Uncaught failure in thread " + thread.getName());
            if (shell.isDisposed()) {
                return;
            }
            shell.getDisplay().asyncExec(() -> {
                if (!shell.isDisposed()) {
                    MessageDialogs.showError(shell, "Unexpected Error",
                            "An unexpected error occurred in a background task.", error);
                }
            });
        });
    }
}
