package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for one or more existing files to open.
 */
public class FileOpenDialog extends FileDialogBuilder {

    public FileOpenDialog(Shell shell, String title) {
        super(shell, title, SWT.OPEN);
    }
}
