package app.utils.connman;

/**
 * A connection's id (as text), name and server, as summaries and file keys show them.
 */
public final class ConnectionDescriptor {

	private final String id;
	private final String name;
	private final String server;
	private final boolean readOnly;

	ConnectionDescriptor(final String id, final String name, final String server, final boolean readOnly) {
		this.id = id;
		this.name = name;
		this.server = server;
		this.readOnly = readOnly;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The server address ("host:port[,...]"). */
	public String toShortString() {
		return server;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/** The read-only lock is on; whether the edition offers the lock is for the caller to check. */
	public boolean isReadOnlyLocked() {
		return readOnly;
	}

	/** "name (server)", the line a tab header shows when it has no subtitle of its own. */
	public String getSummary() {
		return toString();
	}

	@Override
	public String toString() {
		return name + " (" + server + ")";
	}
}
