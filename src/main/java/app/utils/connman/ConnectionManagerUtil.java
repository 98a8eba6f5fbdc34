package app.utils.connman;

import t3.utils.LicenseChecker;

/**
 * The licence state the connection tree's menus depend on.
 */
public final class ConnectionManagerUtil {

	private ConnectionManagerUtil() {
	}

	/** A paid licence or a running trial. */
	public static boolean hasActiveLicense() {
		return LicenseChecker.hasValidLicense();
	}

	/** The demo build, where changing data is not offered. */
	public static boolean isDemoMode() {
		return LicenseChecker.getInstance().isDemo();
	}

	/** Read-only mode: nothing may be changed. */
	public static boolean isRestricted() {
		return ConnectionGuard.isRestricted();
	}
}
