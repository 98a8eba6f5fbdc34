package app.utils.tls;

/**
 * A TLS socket factory could not be built: bad key or certificate files, an unknown protocol, or
 * no trusted certificates. The message is meant for the user.
 */
public class StageNode extends Exception {

	private static final long serialVersionUID = 1L;

	public StageNode(final String message) {
		super(message);
	}

	public StageNode(final String message, final Throwable cause) {
		super(message, cause);
	}
}
