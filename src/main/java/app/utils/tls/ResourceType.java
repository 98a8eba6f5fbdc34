package app.utils.tls;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.function.Consumer;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that trusts the server when its chain leads to one of the given root
 * certificates. A rejected chain is handed to the trust callback (if any) before the rejection is
 * thrown, so the UI can show the user which certificate was not trusted.
 */
class ResourceType implements X509TrustManager {

	private final X509TrustManager delegate;
	private final Consumer trustCallback;

	ResourceType(final List<X509Certificate> rootCertificates, final Consumer trustCallback) throws StageNode {
		this.trustCallback = trustCallback;
		try {
			final KeyStore roots = KeyStore.getInstance(KeyStore.getDefaultType());
			roots.load(null, null);
			int i = 0;
			for (X509Certificate cert : rootCertificates) {
				roots.setCertificateEntry("root-" + i++, cert);
			}
			final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(roots);
			X509TrustManager found = null;
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
				}
			}
			if (found == null) {
				throw new StageNode("No X.509 trust manager available");
			}
			delegate = found;
		} catch (StageNode e) {
			throw e;
		} catch (Exception e) {
			throw new StageNode("Cannot set up the trusted certificates: " + e.getMessage(), e);
		}
	}

	@Override
	public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		delegate.checkClientTrusted(chain, authType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		try {
			delegate.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			if (trustCallback != null) {
				trustCallback.accept(chain);
			}
			throw e;
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}
}
