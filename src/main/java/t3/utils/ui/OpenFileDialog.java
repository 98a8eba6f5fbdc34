package t3.utils.ui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user for an existing file to open.
 */
public class OpenFileDialog extends FileDialogBuilder {

	public OpenFileDialog(Shell shell, String title) {
		super(shell, title);
	}

	/** The chosen file, or null when cancelled. */
	public File chooseFile() {
		final String path = open(SWT.OPEN);
		return path == null ? null : new File(path);
	}
}
