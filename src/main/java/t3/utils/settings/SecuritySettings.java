package t3.utils.settings;

/**
 * Security choices an administrator makes for an installation, given as JVM options in the
 * launcher's configuration.
 */
public final class SecuritySettings {

	/** -Deldanex.security.passwordRevealDisabled=true: password fields offer no "show" button. */
	static final String PASSWORD_REVEAL_DISABLED = "eldanex.security.passwordRevealDisabled";

	private SecuritySettings() {
	}

	public static boolean isPasswordRevealDisabled() {
		return Boolean.getBoolean(PASSWORD_REVEAL_DISABLED);
	}
}
