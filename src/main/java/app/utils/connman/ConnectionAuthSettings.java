package app.utils.connman;

/**
 * The authentication settings of a connection as the authentication panel loads them: a snapshot
 * taken from a connection, or the defaults of a new one.
 */
public class ConnectionAuthSettings {

	private final Connection source;

	/** The settings of a new connection. */
	public ConnectionAuthSettings() {
		this(new Connection3());
	}

	public ConnectionAuthSettings(final Connection connection) {
		this.source = connection.copy();
	}

	public AuthMechanism getAuthMode() {
		return source.getAuthMechanism();
	}

	public String getAuthSource() {
		return source.getAuthSource();
	}

	public String getUserName() {
		return source.getUserName();
	}

	public char[] getPassword() {
		return source.getPassword();
	}

	public String getKdc() {
		return source.getKdc();
	}

	public String getRealm() {
		return source.getRealm();
	}

	public String getServiceName() {
		return source.getServiceName();
	}

	public boolean isCanonicalizeHostname() {
		return source.isCanonicalizeHostname();
	}

	public String getSessionToken() {
		return source.getSessionToken();
	}

	public String[] getVisibleDatabases() {
		return source.getVisibleDatabases();
	}

	public boolean isShowAuthDatabase() {
		return source.isShowAuthDatabase();
	}

	public boolean isShowRoleDatabases() {
		return source.isShowRoleDatabases();
	}

	public boolean isOidcUseCache() {
		return source.getOidcSettings().isUseCache();
	}

	public boolean isOidcUseRefresh() {
		return source.getOidcSettings().isUseRefresh();
	}

	public boolean isOidcUseIdToken() {
		return source.getOidcSettings().isUseIdToken();
	}

	public boolean isOidcUseAccessToken() {
		return source.getOidcSettings().isUseAccessToken();
	}

	public boolean isOidcUseJwt() {
		return source.getOidcSettings().isUseJwt();
	}
}
