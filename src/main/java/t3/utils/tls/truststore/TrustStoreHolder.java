package t3.utils.tls.truststore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

import app.utils.tls.PemCertificates;
import t3.utils.Platform;

/**
 * The certificate providers a TLS connection can trust: the operating system's root
 * certificates, PEM files, or PEM resources on the class path.
 */
public final class TrustStoreHolder {

	/**
	 * The operating system's root certificates: the Windows ROOT store, the macOS keychain, and
	 * elsewhere the JDK's trust store (which the Linux packages link to the system bundle).
	 */
	public static final CertificateProvider OS_CERTIFICATES = TrustStoreHolder::loadOsCertificates;

	/** The store used when a caller asks for no particular one: the operating system's. */
	public static final CertificateProvider DEFAULT = OS_CERTIFICATES;

	/** The system store, under the name the REST clients use. */
	public static final CertificateProvider SYSTEM = OS_CERTIFICATES;

	private TrustStoreHolder() {
	}

	/** Certificates from PEM files; every file must hold at least one certificate. */
	public static CertificateProvider fromFiles(final String... fileNames) {
		final List<String> files = Arrays.asList(fileNames.clone());
		return () -> {
			final List result = new ArrayList();
			for (String file : files) {
				try {
					result.addAll(requireCertificates(file, PemCertificates.loadPemFile(file).getCertificates()));
				} catch (IOException | CertificateException e) {
					throw new TrustStoreException("Cannot read certificates from " + file + ": " + e.getMessage(), e);
				}
			}
			return result;
		};
	}

	/** Certificates from PEM resources on the class path. */
	public static CertificateProvider fromResources(final String... resources) {
		final List<String> names = Arrays.asList(resources.clone());
		return () -> {
			final List result = new ArrayList();
			for (String name : names) {
				final InputStream in = TrustStoreHolder.class.getClassLoader().getResourceAsStream(name);
				if (in == null) {
					throw new TrustStoreException("Certificate resource not found: " + name);
				}
				try (Reader reader = new InputStreamReader(in, StandardCharsets.US_ASCII)) {
					result.addAll(requireCertificates(name, PemCertificates.readPem(reader).getCertificates()));
				} catch (IOException | CertificateException e) {
					throw new TrustStoreException("Cannot read certificates from " + name + ": " + e.getMessage(), e);
				}
			}
			return result;
		};
	}

	private static List requireCertificates(final String source, final List certificates) throws TrustStoreException {
		if (certificates.isEmpty()) {
			throw new TrustStoreException("No certificates found in " + source);
		}
		return certificates;
	}

	private static List loadOsCertificates() throws TrustStoreException {
		try {
			final String storeType = Platform.isWindows() ? "Windows-ROOT" : Platform.isMac() ? "KeychainStore" : null;
			KeyStore store = null;
			if (storeType != null) {
				store = KeyStore.getInstance(storeType);
				store.load(null, null);
			}
			// A null store makes the factory use the JDK's default trust store.
			final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store);
			final List result = new ArrayList();
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					result.addAll(Arrays.asList(((X509TrustManager) tm).getAcceptedIssuers()));
				}
			}
			Logger.debug("Loaded {} certificates from the operating system store", result.size());
			return result;
		} catch (Exception e) {
			throw new TrustStoreException("Cannot read the operating system's certificates: " + e.getMessage(), e);
		}
	}

}
