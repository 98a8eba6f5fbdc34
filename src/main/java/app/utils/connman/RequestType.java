package app.utils.connman;

/**
 * Connect sources under the name the connection providers and the explorer use for a request.
 */
public final class RequestType {

	public static final ConnectSource CONNECT = ConnectSource.CONNECT;
	public static final ConnectSource MY_RESOURCES = ConnectSource.MY_RESOURCES;

	private RequestType() {
	}
}
