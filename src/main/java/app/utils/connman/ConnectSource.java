package app.utils.connman;

/**
 * Where the user started a connect, for the usage statistics.
 */
public enum ConnectSource {
	/** The connection manager's Connect button or the File menu. */
	CONNECT,
	/** A quick connect shortcut. */
	QUICK_CONNECT,
	/** The recent connections on the welcome tab. */
	RECENT_CONNECTION_WELCOME_TAB,
	/** The My Resources explorer. */
	MY_RESOURCES
}
