package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the file to save to; overwriting an existing file needs the user's confirmation.
 */
public class FileSaveDialog extends FileDialogBuilder {

    public FileSaveDialog(Shell shell, String title) {
        super(shell, title, SWT.SAVE);
    }
}
