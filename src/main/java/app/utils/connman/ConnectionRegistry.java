package app.utils.connman;

import java.util.UUID;

/**
 * Looks up saved connections for the jobs that run on them (exports, imports, history).
 */
public class ConnectionRegistry {

	private final ConnectionManager manager;

	public ConnectionRegistry(final ConnectionManager manager) {
		this.manager = manager;
	}

	/** The saved connection with this id, or null. */
	public Connection3 find(final UUID id) {
		return manager.findById(id);
	}

	/** The store of the local (not shared) connections. */
	public ConnectionStore getStore() {
		return manager.getConnectionInfoRepository();
	}
}
