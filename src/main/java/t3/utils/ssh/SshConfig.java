package t3.utils.ssh;

import t3.utils.ai.credentials.SecretHolder;

/**
 * The SSH tunnel settings of a SQL connection, with its password and key passphrase kept as
 * (encrypted) secrets.
 */
public class SshConfig {

	private String host = "";
	private int port = 22;
	private String user = "";
	private boolean keyAuth;
	private String keyFile = "";
	private SecretHolder passwordSecret;
	private SecretHolder passphraseSecret;

	public String getHost() {
		return host;
	}

	public void setHost(final String host) {
		this.host = host == null ? "" : host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(final int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(final String user) {
		this.user = user == null ? "" : user;
	}

	/** True: the login uses the private key file; false: the password. */
	public boolean isKeyAuth() {
		return keyAuth;
	}

	public void setKeyAuth(final boolean keyAuth) {
		this.keyAuth = keyAuth;
	}

	public String getKeyFile() {
		return keyFile;
	}

	public void setKeyFile(final String keyFile) {
		this.keyFile = keyFile == null ? "" : keyFile;
	}

	/** The SSH password; null when none is stored. */
	public SecretHolder getPasswordSecret() {
		return passwordSecret;
	}

	public void setPasswordSecret(final SecretHolder secret) {
		this.passwordSecret = secret;
	}

	/** The passphrase of the private key; null when none is stored. */
	public SecretHolder getPassphraseSecret() {
		return passphraseSecret;
	}

	public void setPassphraseSecret(final SecretHolder secret) {
		this.passphraseSecret = secret;
	}
}
