package app.utils.tls;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

/**
 * Trusts every server certificate. Used only when the user chose "accept any certificate" for a
 * connection (self-signed servers), and to read a server's chain for diagnostics.
 */
class AcceptAnyTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
		// Client certificates are never checked on this side of the connection.
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
		Logger.debug("Accepting server certificate chain of {} certificates without checking", chain == null ? 0 : chain.length);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
