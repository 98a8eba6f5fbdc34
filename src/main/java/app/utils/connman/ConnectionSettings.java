package app.utils.connman;

import t3.utils.LicenseChecker;

/**
 * A connection as the migration descriptions name it. {@link #isReadOnly()} answers for the whole
 * application: whether it runs in read-only mode, where nothing may be changed.
 */
public interface ConnectionSettings {

	String getDisplayName();

	/** The application is in read-only mode (its licence allows looking but not changing). */
	static boolean isReadOnly() {
		return LicenseChecker.getInstance().isReadOnlyMode();
	}
}
