package t3.utils.settings;

/**
 * Security choices an administrator makes for an installation, given as JVM options in the
 * launcher's configuration.
 */
public final class SecuritySettings {

	/** -Deldanex.security.passwordRevealDisabled=true: password fields offer no "show" button. */
	static final String PASSWORD_REVEAL_DISABLED = "eldanex.security.passwordRevealDisabled";

	/** -Deldanex.security.encryptionEnabled=true: saved secrets are encrypted with the user's own key. */
	static final String ENCRYPTION_ENABLED = "eldanex.security.encryptionEnabled";

	/** -Deldanex.security.layoutLocked=true: the window layout (tree collapse...) is not synced from the account. */
	static final String LAYOUT_LOCKED = "eldanex.security.layoutLocked";

	private static final SecuritySettings INSTANCE = new SecuritySettings();

	private SecuritySettings() {
	}

	public static SecuritySettings getInstance() {
		return INSTANCE;
	}

	public boolean isEncryptionEnabled() {
		return Boolean.getBoolean(ENCRYPTION_ENABLED);
	}

	public boolean isLayoutLocked() {
		return Boolean.getBoolean(LAYOUT_LOCKED);
	}

	public static boolean isPasswordRevealDisabled() {
		return Boolean.getBoolean(PASSWORD_REVEAL_DISABLED);
	}
}
