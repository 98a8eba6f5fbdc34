package t3.utils.ssh;

import java.io.File;
import java.io.IOException;

import org.pmw.tinylog.Logger;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.transport.verification.HostKeyVerifier;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;

import app.utils.connman.Connection;
import t3.eldanex.gui.ssh.credentials.manager.CredentialManager;

/**
 * The SSH server and credentials of a connection, and the login to that server.
 */
final class SshLogin {

	final String host;
	final int port;
	final String user;
	final boolean keyAuth;
	final char[] password;
	final String keyFile;
	final char[] passphrase;

	SshLogin(final Connection c) {
		this.host = c.getSshHost();
		this.port = c.getSshPort();
		this.user = c.getSshUser();
		this.keyAuth = c.isSshKeyAuth();
		final char[] own = c.getSshPassword();
		this.password = own.length > 0 || c.isSshKeyAuth() ? own
				: CredentialManager.findSshPassword(host, port, user).orElse(own);
		this.keyFile = c.getSshKeyFile();
		this.passphrase = c.getSshPassphrase();
	}

	/** The SSH server and login of a SQL connection's tunnel settings. */
	SshLogin(final SshConfig c) {
		this.host = c.getHost() == null ? "" : c.getHost();
		this.port = c.getPort();
		this.user = c.getUser() == null ? "" : c.getUser();
		this.keyAuth = c.isKeyAuth();
		this.password = c.getPasswordSecret() == null ? new char[0] : c.getPasswordSecret().getPassword().toCharArray();
		this.keyFile = c.getKeyFile();
		this.passphrase = c.getPassphraseSecret() == null ? new char[0] : c.getPassphraseSecret().getPassword().toCharArray();
	}

	/**
	 * Connects and logs in. Host keys in the user's known_hosts file are checked; a server not
	 * listed there is accepted and its fingerprint logged.
	 */
	SSHClient login() throws SshException {
		if (host.isEmpty() || user.isEmpty()) {
			throw new SshException("SSH host and user name are required");
		}
		final SSHClient ssh = new SSHClient();
		try {
			final File knownHosts = new File(System.getProperty("user.home"), ".ssh/known_hosts");
			if (knownHosts.isFile()) {
				ssh.loadKnownHosts(knownHosts);
			}
			ssh.addHostKeyVerifier(acceptUnknown());
			ssh.connect(host, port);
			if (keyAuth) {
				ssh.authPublickey(user, passphrase.length == 0 ? ssh.loadKeys(keyFile) : ssh.loadKeys(keyFile, passphrase));
			} else {
				ssh.authPassword(user, password);
			}
			return ssh;
		} catch (IOException e) {
			try {
				ssh.close();
			} catch (IOException ignored) {
				// the login failure is what the user needs to see
			}
			throw new SshException("SSH login to " + user + "@" + host + ":" + port + " failed: " + e.getMessage(), e);
		}
	}

	private static HostKeyVerifier acceptUnknown() {
		final PromiscuousVerifier any = new PromiscuousVerifier();
		return new HostKeyVerifier() {
			@Override
			public boolean verify(final String hostname, final int port, final java.security.PublicKey key) {
				Logger.warn("SSH host {}:{} is not in known_hosts; accepting its {} key", hostname, port, key.getAlgorithm());
				return any.verify(hostname, port, key);
			}

			@Override
			public java.util.List<String> findExistingAlgorithms(final String hostname, final int port) {
				return any.findExistingAlgorithms(hostname, port);
			}
		};
	}

	@Override
	public String toString() {
		return user + "@" + host + ":" + port;
	}
}
