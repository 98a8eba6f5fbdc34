package app.utils.connman;

/**
 * The connect source under the name the SQL connections use.
 */
public final class ConnectionAction {

	public static final ConnectSource CONNECT = ConnectSource.CONNECT;

	private ConnectionAction() {
	}
}
