package app.utils.connman;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user for a secret that is not stored with the connection (a password, an AWS secret
 * key), in a masked field. Works from any thread; the question runs on the UI thread.
 */
final class CredentialPrompt {

	private CredentialPrompt() {
	}

	/** The secret typed, or null when the user cancelled. */
	static char[] ask(final Shell shell, final String title, final String message) {
		final char[][] result = new char[1][];
		final Display display = shell != null && !shell.isDisposed() ? shell.getDisplay() : Display.getDefault();
		display.syncExec(() -> {
			final InputDialog dialog = new InputDialog(shell, title, message, "", null) {
				@Override
				protected int getInputTextStyle() {
					return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
				}
			};
			if (dialog.open() == Window.OK) {
				result[0] = dialog.getValue().toCharArray();
			}
		});
		return result[0];
	}
}
