package t3.utils.gui.common;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * The message dialogs of t3.utils.gui.dialogs.MessageDialogs for callers whose four-argument
 * confirm passes a "remember my decision" key rather than a button label.
 */
public class MessageDialogs extends t3.utils.gui.dialogs.MessageDialogs {

    protected MessageDialogs() {
    }

    /** OK and Cancel, the answer remembered under the key once the user asks; true for OK. */
    public static boolean confirm(Shell shell, String title, String message, String key) {
        return open(shell, title, message, org.eclipse.jface.dialogs.MessageDialog.CONFIRM, key,
                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, 1) == 0;
    }
}
