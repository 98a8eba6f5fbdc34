package app.utils.connman;

import t3.utils.LicenseChecker;

/**
 * The ways a connection can authenticate, in the order the connection dialog offers them.
 */
public enum AuthMechanism {

	NONE("None", null, false),
	SHA256("SCRAM-SHA-256", "SCRAM-SHA-256", false),
	SHA1("SCRAM-SHA-1", "SCRAM-SHA-1", false),
	X509("X.509", "MONGODB-X509", false),
	KERBEROS("Kerberos", "GSSAPI", true),
	LDAP("LDAP", "PLAIN", true),
	MONGODB_AWS("AWS IAM", "MONGODB-AWS", true),
	OIDC("OIDC", "MONGODB-OIDC", true);

	/** The mode a new connection starts with. */
	public static final AuthMechanism DEFAULT = NONE;

	private final String displayName;
	private final String mechanismName;
	/** The enterprise modes need a paid edition (or the trial) to be used. */
	private final boolean enterprise;

	AuthMechanism(final String displayName, final String mechanismName, final boolean enterprise) {
		this.displayName = displayName;
		this.mechanismName = mechanismName;
		this.enterprise = enterprise;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** The name in connection strings (authMechanism=...); null for NONE. */
	public String getMechanismName() {
		return mechanismName;
	}

	/**
	 * The display name, with the edition that is needed appended when the running edition may not
	 * use this mode; the authentication panel shows the upgrade note for such names.
	 */
	public String getDisplayNameWithLicenseRestriction() {
		if (enterprise && LicenseChecker.getInstance().isFreeEdition()) {
			return displayName + " (" + LicenseChecker.getProductName() + " Ultimate)";
		}
		return displayName;
	}

	/** The user is defined outside MongoDB, so the authentication database is "$external". */
	public boolean usesExternalSource() {
		return this == X509 || this == KERBEROS || this == LDAP || this == MONGODB_AWS || this == OIDC;
	}

	/** The sign-in talks back to the user (browser or ticket prompts) while it runs. */
	public boolean usesCallbacks() {
		return this == OIDC || this == KERBEROS;
	}

	/** The mode needs a secret that must be asked for when none is stored (Kerberos may use a ticket). */
	public boolean requiresPassword() {
		return this == SHA1 || this == SHA256 || this == LDAP || this == MONGODB_AWS;
	}
}
