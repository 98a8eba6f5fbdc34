package app.utils.connman;

/**
 * Opening a connection failed: the server was unreachable, refused the login, or the TLS or SSH
 * setup failed.
 */
public class ConnectionFailure extends ConnectionException {

	private static final long serialVersionUID = 1L;

	public ConnectionFailure(final String message, final Throwable cause) {
		super(message, cause);
	}
}
