package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows an explanation (of a step of a query plan, for example) with an OK button.
 */
public class InfoDialog extends MessageDialog {

    public InfoDialog(Shell shell, String title, String text) {
        super(shell, title, null, text, INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }
}
