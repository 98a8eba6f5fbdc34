package t3.utils.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user where to save a file; the dialog asks before overwriting an existing one.
 */
public class SaveFileDialog extends FileDialogBuilder {

	public SaveFileDialog(Shell shell, String title) {
		super(shell, title);
	}

	/** The chosen path, or null when cancelled. */
	public String choosePath() {
		return open(SWT.SAVE);
	}
}
