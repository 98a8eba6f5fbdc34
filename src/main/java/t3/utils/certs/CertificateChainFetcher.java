package t3.utils.certs;

import java.net.Proxy;
import java.net.URL;
import java.security.cert.Certificate;

import app.utils.tls.CertificateUtils;

/**
 * Reads the certificate chain an HTTPS server presents, without checking it, so a failed
 * connection can be reported together with the certificates that were offered.
 */
public final class CertificateChainFetcher {

	private CertificateChainFetcher() {
	}

	/** The chain, or an empty array when the server could not be reached. */
	public static Certificate[] fetch(final URL url, final Proxy proxy) {
		return CertificateUtils.fetchServerCertificates(url, proxy);
	}
}
