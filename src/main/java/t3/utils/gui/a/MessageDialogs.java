package t3.utils.gui.a;

import org.eclipse.swt.widgets.Shell;

/**
 * Message dialogs for callers that take a question's answer as a yes/no flag; everything else
 * is t3.utils.gui.dialogs.MessageDialogs.
 */
public final class MessageDialogs {

    private MessageDialogs() {
    }

    public static void showMessage(Shell shell, String title, String message) {
        t3.utils.gui.dialogs.MessageDialogs.showMessage(shell, title, message);
    }

    /** True when the first button, the one that goes ahead, was pressed. */
    public static boolean showQuestion(Shell shell, String title, String message, int kind, String[] labels,
            int defaultIndex) {
        return t3.utils.gui.dialogs.MessageDialogs.showQuestion(shell, title, message, kind, labels, defaultIndex) == 0;
    }

    public static void showErrorDialog(Shell shell, String title, String message, Throwable error) {
        t3.utils.gui.dialogs.MessageDialogs.showErrorDialog(shell, title, message, error);
    }
}
