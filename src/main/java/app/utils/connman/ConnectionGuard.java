package app.utils.connman;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.LicenseChecker;

/**
 * Checks before work that changes data or leaves the application: in read-only mode (an expired
 * licence) such work is refused with a message.
 */
public final class ConnectionGuard {

	private ConnectionGuard() {
	}

	public static boolean isRestricted() {
		return LicenseChecker.getInstance().isReadOnlyMode();
	}

	public static void showRestrictedMessage(final Shell shell) {
		MessageDialog.openInformation(shell, "Read-Only Mode", LicenseChecker.getProductName()
				+ " runs in read-only mode. Activate a licence to use this feature again.");
	}

	/** The connection of the target is locked read-only, so the action is refused. */
	public static void showReadOnlyMessage(final Shell shell, final String action) {
		MessageDialog.openInformation(shell, "Read-Only Connection",
				"The connection is locked read-only, so " + action + " is not available.\n\n"
						+ "Unlock it in the connection's options to make changes.");
	}
}
