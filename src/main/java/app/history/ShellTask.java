/*
 * Runs a task that may throw and, on any exception, shows an error dialog over the given shell on
 * the UI thread instead of rethrowing.
 */
package app.history;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.common.MessageDialogs;
import t3.utils.swt.WidgetUtils;

@FunctionalInterface
public interface ShellTask {

    void run() throws Exception;

    static void runWithErrorDialog(ShellTask t, Shell sh) {
        try {
            t.run();
        } catch (Exception e) {
            WidgetUtils.runOnUiThread(() -> MessageDialogs.showError(sh, "Error", e));
        }
    }
}
