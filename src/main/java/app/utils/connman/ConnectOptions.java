package app.utils.connman;

/**
 * Options the connection dialog applies to the connection it opens.
 */
public final class ConnectOptions {

	private final boolean readOnlyLock;

	private ConnectOptions(final boolean readOnlyLock) {
		this.readOnlyLock = readOnlyLock;
	}

	/** @param readOnlyLock open the connection under the read-only lock */
	public static ConnectOptions create(final boolean readOnlyLock) {
		return new ConnectOptions(readOnlyLock);
	}

	public boolean isReadOnlyLock() {
		return readOnlyLock;
	}
}
