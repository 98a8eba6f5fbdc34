package t3.utils.tls.truststore;

/**
 * Trusted certificates could not be read; the cause tells why (missing file, bad PEM, store
 * not available).
 */
public class TrustStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public TrustStoreException(final String message) {
		super(message);
	}

	public TrustStoreException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
