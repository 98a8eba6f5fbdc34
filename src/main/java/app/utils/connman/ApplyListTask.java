package app.utils.connman;

/**
 * Holds the connection manager the export sources and selections look connections up in; the
 * start of the application sets it.
 */
public final class ApplyListTask {

	private static volatile ConnectionManager manager;

	private ApplyListTask() {
	}

	public static void apply(final ConnectionManager connectionManager) {
		manager = connectionManager;
	}

	/** The manager set at start, or the application's manager when none was set. */
	public static ConnectionManager getInstance() {
		final ConnectionManager m = manager;
		return m != null ? m : ConnectionManager.getInstance();
	}
}
