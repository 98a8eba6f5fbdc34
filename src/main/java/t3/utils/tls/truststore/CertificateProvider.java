package t3.utils.tls.truststore;

import java.util.List;

/**
 * A source of trusted root certificates: PEM files, class path resources or the operating
 * system's store.
 */
@FunctionalInterface
public interface CertificateProvider {

	/**
	 * Reads the certificates (X509Certificate elements). Called when a TLS socket factory is built,
	 * so files are read fresh each time.
	 */
	List getCertificates() throws TrustStoreException;
}
