package app.utils.connman;

/**
 * A direct connection to one member of a replica set failed.
 */
public class ReplicaConnectionException extends ConnectionFailure {

	private static final long serialVersionUID = 1L;

	public ReplicaConnectionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
