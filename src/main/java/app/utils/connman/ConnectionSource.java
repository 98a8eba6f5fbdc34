package app.utils.connman;

/**
 * The connect source of the explorer, under the name the explorer's menu uses.
 */
public final class ConnectionSource {

	public static final ConnectSource MY_RESOURCES = ConnectSource.MY_RESOURCES;

	private ConnectionSource() {
	}
}
