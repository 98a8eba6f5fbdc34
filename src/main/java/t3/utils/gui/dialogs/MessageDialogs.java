package t3.utils.gui.dialogs;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.Function;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Message and confirmation dialogs. Every method blocks until the dialog closes and must run on
 * the UI thread.
 *
 * The question dialogs return the index of the pressed button in the given labels, or -1 when
 * the window was closed. Dialogs opened with a key offer a "Do not show this again" check box
 * (one button) or "Remember my decision" (several): once ticked, the pressed button is stored
 * under the key and returned from then on without showing the dialog. The cancel button's
 * answer is never stored, so the user is asked again after cancelling.
 *
 * The tabs call this class by several names for one dialog; they are kept as aliases so each
 * caller reads as it was written.
 */
public class MessageDialogs {

    /** Stored answers of "remember my decision" dialogs, by dialog key. */
    static final Preferences REMEMBERED = Preferences.userRoot().node("t3/utils/gui/dialogs/remembered");

    private static final String PLUGIN_ID = "t3.utils.gui";

    protected MessageDialogs() {
    }

    // ---------------------------------------------------------------- the dialogs themselves

    /** Shows the dialog and returns the pressed button's index, or -1 when it was closed. */
    public static int open(Shell shell, String title, String message, int kind, String[] labels, int defaultIndex) {
        MessageDialog dialog = new MessageDialog(shell, title, null, message, kind, labels, defaultIndex);
        return dialog.open();
    }

    /**
     * Like open, with a "remember" check box: see the class comment. cancelIndex is the button
     * whose answer is never stored (-1 for none).
     */
    public static int open(Shell shell, String title, String message, int kind, String key, String[] labels,
            int defaultIndex, int cancelIndex) {
        int remembered = REMEMBERED.getInt(key, -1);
        if (remembered >= 0 && remembered < labels.length) {
            return remembered;
        }
        RememberDialog dialog = new RememberDialog(shell, title, message, kind, labels, defaultIndex);
        int answer = dialog.open();
        if (dialog.remember && answer >= 0 && answer != cancelIndex) {
            REMEMBERED.putInt(key, answer);
            flushRemembered();
        }
        return answer;
    }

    private static void flushRemembered() {
        try {
            REMEMBERED.flush();
        } catch (java.util.prefs.BackingStoreException e) {
            Logger.warn(e, "Could not store the remembered dialog answer");
        }
    }

    /**
     * A dialog whose message area is built by the given function, with the given buttons.
     */
    public static int openCustomDialog(Shell shell, String title, Function<Composite, Control> content, int kind,
            String[] labels, int defaultIndex) {
        MessageDialog dialog = new MessageDialog(shell, title, null, null, kind, labels, defaultIndex) {
            @Override
            protected Control createCustomArea(Composite parent) {
                return content.apply(parent);
            }
        };
        return dialog.open();
    }

    /** A message with the error's details (its stack trace) behind a Details button. */
    public static void showError(Shell shell, String title, String message, Throwable error) {
        if (error == null) {
            showError(shell, title, message);
            return;
        }
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR,
                error.getMessage() != null ? error.getMessage() : error.getClass().getName(), error);
        for (String line : trace.toString().split("\\R")) {
            status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")));
        }
        ErrorDialog.openError(shell, title, message, status);
    }

    // ---------------------------------------------------------------- plain messages

    public static void showInfo(Shell shell, String title, String message) {
        org.eclipse.jface.dialogs.MessageDialog.openInformation(shell, title, message);
    }

    public static void showWarning(Shell shell, String title, String message) {
        org.eclipse.jface.dialogs.MessageDialog.openWarning(shell, title, message);
    }

    public static void showError(Shell shell, String title, String message) {
        org.eclipse.jface.dialogs.MessageDialog.openError(shell, title, message);
    }

    public static void show(Shell shell, String title, String message) {
        showInfo(shell, title, message);
    }

    public static void info(Shell shell, String title, String message) {
        showInfo(shell, title, message);
    }

    public static void showInformation(Shell shell, String title, String message) {
        showInfo(shell, title, message);
    }

    public static void openInformation(Shell shell, String title, String message) {
        showInfo(shell, title, message);
    }

    public static void showMessage(Shell shell, String title, String message) {
        showInfo(shell, title, message);
    }

    public static void openWarning(Shell shell, String title, String message) {
        showWarning(shell, title, message);
    }

    public static void error(Shell shell, String title, String message) {
        showError(shell, title, message);
    }

    public static void openError(Shell shell, String title, String message) {
        showError(shell, title, message);
    }

    /** The error's own message becomes the dialog's message. */
    public static void showError(Shell shell, String title, Throwable error) {
        showError(shell, title, describe(error), error);
    }

    public static void showException(Shell shell, String title, Throwable error) {
        showError(shell, title, error);
    }

    /** Details that are not an exception are shown as text under the message. */
    public static void showError(Shell shell, String title, String message, Object details) {
        if (details instanceof Throwable || details == null) {
            showError(shell, title, message, (Throwable) details);
        } else {
            showError(shell, title, message + "\n\n" + details);
        }
    }

    public static void showErrorDialog(Shell shell, String title, String message, Throwable error) {
        showError(shell, title, message, error);
    }

    public static void showErrorWithMessage(Shell shell, String title, String message, Throwable error) {
        showError(shell, title, message, error);
    }

    public static void showErrorDetails(Shell shell, String title, String message, Throwable error) {
        showError(shell, title, message, error);
    }

    static String describe(Throwable error) {
        String message = error.getMessage();
        return message != null && !message.isBlank() ? message : error.getClass().getSimpleName();
    }

    // ---------------------------------------------------------------- questions

    public static int ask(Shell shell, String title, String message, int kind, String[] labels, int defaultIndex) {
        return open(shell, title, message, kind, labels, defaultIndex);
    }

    public static int openChoiceDialog(Shell shell, String title, String message, int kind, String[] labels,
            int defaultIndex) {
        return open(shell, title, message, kind, labels, defaultIndex);
    }

    public static int openQuestion(Shell shell, String title, String message, int kind, String[] labels,
            int defaultIndex) {
        return open(shell, title, message, kind, labels, defaultIndex);
    }

    public static int showQuestion(Shell shell, String title, String message, int kind, String[] labels,
            int defaultIndex) {
        return open(shell, title, message, kind, labels, defaultIndex);
    }

    /** OK and Cancel; true for OK. */
    public static boolean confirm(Shell shell, String title, String message) {
        return confirm(shell, title, message, IDialogConstants.OK_LABEL);
    }

    /** The given label and Cancel; true for the labelled button. */
    public static boolean confirm(Shell shell, String title, String message, String okLabel) {
        return open(shell, title, message, org.eclipse.jface.dialogs.MessageDialog.CONFIRM,
                new String[] { okLabel, IDialogConstants.CANCEL_LABEL }, 0) == 0;
    }

    public static boolean confirmWithLabel(Shell shell, String title, String message, String okLabel) {
        return confirm(shell, title, message, okLabel);
    }

    public static boolean confirmAction(Shell shell, String title, String message, String okLabel) {
        return confirm(shell, title, message, okLabel);
    }

    /** A warning with Cancel as the default button, for actions that cannot be undone. */
    public static boolean confirmDestructive(Shell shell, String title, String message) {
        return open(shell, title, message, org.eclipse.jface.dialogs.MessageDialog.WARNING,
                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 1) == 0;
    }

    /** Yes and No; true for Yes. */
    public static boolean askQuestion(Shell shell, String title, String message) {
        return org.eclipse.jface.dialogs.MessageDialog.openQuestion(shell, title, message);
    }

    public static boolean openQuestion(Shell shell, String title, String message) {
        return askQuestion(shell, title, message);
    }

    /** OK and Cancel with "remember my decision" under the key; true for OK. */
    public static boolean confirmWithPreferenceKey(Shell shell, String title, String message, String key) {
        return open(shell, title, message, org.eclipse.jface.dialogs.MessageDialog.CONFIRM, key,
                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, 1) == 0;
    }

    public static boolean askWithKey(Shell shell, String title, String message, String key) {
        return confirmWithPreferenceKey(shell, title, message, key);
    }

    public static int openWithToggle(Shell shell, String title, String message, int kind, String key,
            String[] labels, int defaultIndex, int cancelIndex) {
        return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
    }

    public static int showRememberableDialog(Shell shell, String title, String message, int kind, String key,
            String[] labels, int defaultIndex, int cancelIndex) {
        return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
    }

    public static int openChoice(Shell shell, String title, String message, int kind, String key, String[] labels,
            int defaultIndex, int cancelIndex) {
        return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
    }

    public static int openQuestion(Shell shell, String title, String message, int kind, String key,
            String[] labels, int defaultIndex, int cancelIndex) {
        return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
    }

    public static int showCustom(Shell shell, String title, String message, int kind, String key,
            String[] labels, int defaultIndex, int cancelIndex) {
        return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
    }

    public static int showMessage(Shell shell, String title, String message, int kind, String key,
            String[] labels, int defaultIndex, int cancelIndex) {
        return open(shell, title, message, kind, key, labels, defaultIndex, cancelIndex);
    }

    /** A message dialog with the remember check box under the message. */
    static final class RememberDialog extends MessageDialog {
        private final boolean single;
        boolean remember;

        RememberDialog(Shell shell, String title, String message, int kind, String[] labels, int defaultIndex) {
            super(shell, title, null, message, kind, labels, defaultIndex);
            this.single = labels.length == 1;
        }

        @Override
        protected Control createCustomArea(Composite parent) {
            Button toggle = new Button(parent, SWT.CHECK);
            toggle.setText(single ? "Do not show this message again" : "Remember my decision");
            toggle.addListener(SWT.Selection, e -> remember = toggle.getSelection());
            return toggle;
        }
    }
}
