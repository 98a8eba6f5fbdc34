package t3.eldanex.gui.ssh.credentials.manager;

import java.util.Optional;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionStore;

/**
 * Shares SSH logins between connections: when a connection's SSH password is not stored, the
 * password saved with another connection to the same SSH server and user is used. This needs the
 * licensed SSH credential management; without it each connection keeps its own credentials.
 */
public final class CredentialManager {

	private static volatile ConnectionStore store;

	private CredentialManager() {
	}

	/** Shares the SSH credentials of the connections in repository. */
	public static void initialize(final ConnectionStore repository) {
		store = repository;
	}

	/** No sharing: every connection uses its own SSH credentials. */
	public static void initializeDefault() {
		store = null;
	}

	/** A saved SSH password of another connection for this server and user. */
	public static Optional<char[]> findSshPassword(final String host, final int port, final String user) {
		final ConnectionStore s = store;
		if (s == null) {
			return Optional.empty();
		}
		return s.getAll().stream()
				.filter(c -> c.isSshTunnelEnabled() && c.getSshHost().equalsIgnoreCase(host) && c.getSshPort() == port
						&& c.getSshUser().equals(user) && !c.isSshKeyAuth())
				.map(Connection3::getSshPassword).filter(p -> p.length > 0).findFirst();
	}
}
