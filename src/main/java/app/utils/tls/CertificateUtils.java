/*
 * Renders certificates as concatenated PEM text for logging and fetches the certificate chain a
 * server presents over HTTPS. fetchServerCertificates connects through the given proxy or
 * directly. It uses a socket factory from SslSocketFactoryBuilder that accepts any chain and a
 * verifier that accepts every host name. It then logs the cipher suite, peer and chain via
 * certificatesToPem, and returns the chain.
 */
package app.utils.tls;

import java.net.Proxy;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;

public class CertificateUtils {

	public static void logCertificates(String prefix, List certificates) {
		Logger.debug("{}: found {} certificates", prefix, certificates.size());
		// The count is always logged; the full PEM dump is logged only when the system property is
		// set, whatever its value.
		if (System.getProperties().containsKey("3t.logCertificates")) {
			Logger.debug(toPemString(certificates));
		}
	}

	public static String certificatesToPem(Certificate[] chain) {
		return toPemString(Arrays.asList(chain));
	}

	public static String toPemString(Collection certificates) {
		// Blocks are joined with no separator, so an empty collection gives an empty string.
		return (String) certificates.stream().map(cert -> certificateToPem((Certificate) cert)).collect(Collectors.joining());
	}

	private static String certificateToPem(Certificate cert) {
		try {
			if (cert instanceof X509Certificate) {
				return KeyPairUtils.printCertificateInPEMFormat((X509Certificate) cert);
			}

			return cert.toString();
		} catch (IllegalArgumentException e) {
			// The PEM printer reports a certificate it cannot encode this way.
			Logger.error(e);
			return "Error when trying to get a string representation of the certificate";
		}
	}

	public static Certificate[] fetchServerCertificates(URL url, Proxy proxy) {
		HttpsURLConnection urlConnection = null;
		Certificate[] certificates = {};
		try {
			// A plain http URL fails this cast; the exception is caught below and the empty array
			// is returned.
			urlConnection = proxy == null ? (HttpsURLConnection) url.openConnection() : (HttpsURLConnection) url
					.openConnection(proxy);
			urlConnection.setSSLSocketFactory(SslSocketFactoryBuilder.create().acceptAnyCertificate().build());
			urlConnection.setHostnameVerifier((hostname, session) -> true); // disable hostname verification
			urlConnection.connect();

			String info = "Https Connection info:" + System.lineSeparator() + "Cipher suite:"
					+ urlConnection.getCipherSuite() + System.lineSeparator() + "Peer principal:"
					+ urlConnection.getPeerPrincipal() + System.lineSeparator() + "Server certificates:"
					+ System.lineSeparator() + certificatesToPem(urlConnection.getServerCertificates())
					+ System.lineSeparator();

			certificates = urlConnection.getServerCertificates();

			urlConnection.disconnect();
			Logger.debug(info);
		} catch (Exception e) {
			Logger.error(e);
		}
		return certificates;
	}
}
