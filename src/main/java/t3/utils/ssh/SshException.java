package t3.utils.ssh;

/**
 * An SSH tunnel could not be opened: the SSH server was unreachable, refused the login, or would
 * not forward to the database server.
 */
public class SshException extends Exception {

	private static final long serialVersionUID = 1L;

	public SshException(final String message) {
		super(message);
	}

	public SshException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
