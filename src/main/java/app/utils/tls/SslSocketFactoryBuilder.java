/*
 * Collects TLS client settings through chained setters and turns them into an SSLContext and an
 * SSLSocketFactory. Key files accumulate across calls, while each trust setter overwrites both
 * rootCaSource and certificateSource, so the last one called wins. buildContext loads every key
 * file into an in-memory key store and picks trust managers from certificateSource, falling back
 * to rootCaSource only when that is null. It then initialises the context for the chosen protocol,
 * and build wraps the context's factory, the plain socket factory and any SNI parameters in a
 * WrappingSslSocketFactory.
 */
package app.utils.tls;

import com.google.common.collect.Lists;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.schmizz.sshj.userauth.password.PasswordUtils;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.tls.truststore.CertificateProvider;
import t3.utils.tls.truststore.TrustStoreException;
import t3.utils.tls.truststore.TrustStoreHolder;

public class SslSocketFactoryBuilder
{
	/**
	 * Handed to ResourceType with the root certificates; not used when any certificate is
	 * accepted.
	 */
	private Consumer trustCallback = null;
	/**
	 * Each pair holds a file name and the builder's own copy of its password, or null.
	 */
	private List<Pair> keyEntries = new ArrayList<>(2);
	private String protocol = "SSL";

	/**
	 * With the default certificateSource set, the default trust still comes from the OS
	 * certificates, since rootCaSource only matters when certificateSource is null.
	 */
	private TrustStoreSource rootCaSource = TrustStoreSource.DEFAULT;
	// rootCaSource default is ACCEPT_ANY
	private CertificateProvider certificateSource = TrustStoreHolder.OS_CERTIFICATES;

	private SNIHostName sniHostName = null;

	/**
	 * Null means SocketFactory.getDefault() is used at build time.
	 */
	private SocketFactory socketFactory = null;

	private SslSocketFactoryBuilder()
	{
	}

	public static SslSocketFactoryBuilder create()
	{
		return new SslSocketFactoryBuilder();
	}

	public SslSocketFactoryBuilder setTrustCallback(Consumer trustCallback)
	{
		this.trustCallback = trustCallback;
		return this;
	}

	public SslSocketFactoryBuilder addKeyFile(String file) {
		keyEntries.add(new Pair(file, null));
		return this;
	}

	public SslSocketFactoryBuilder addEncryptedKeyFile(String file, char[] password) {
		// The password is cloned, so the caller can wipe its own array.
		keyEntries.add(new Pair(file, password != null ? password.clone() : null));
		return this;
	}

	public SslSocketFactoryBuilder setProtocol(String protocol) {
		this.protocol = protocol;
		return this;
	}

	public SslSocketFactoryBuilder acceptAnyCertificate() {
		rootCaSource = TrustStoreSource.ACCEPT_ANY;
		// A null provider is what makes buildContext use the accept-any trust manager.
		certificateSource = null;
		return this;
	}

	public SslSocketFactoryBuilder useOsCertificates() {
		rootCaSource = TrustStoreSource.FROM_OS;
		certificateSource = TrustStoreHolder.OS_CERTIFICATES;
		return this;
	}

	public SslSocketFactoryBuilder setSniHostName(String name)
	{
		// Null or empty clears the name, so build then sets no SSL parameters.
		if (name == null || name.isEmpty())
		{
			sniHostName = null;
		}
		else
		{
			try
			{
				sniHostName = new SNIHostName(name);
			}
			catch (Exception e)
			{
				// Only the cause's message is kept; the cause itself is not chained.
				throw new IllegalArgumentException("SNI host name '" + name + "' is malformed. (Details: \"" + e.getMessage() + "\")");
			}
		}
		return this;
	}

	public SslSocketFactoryBuilder useCertificateFiles(String... filenames) {
		rootCaSource = TrustStoreSource.FROM_FILE;
		certificateSource = TrustStoreHolder.fromFiles(filenames);
		return this;
	}

	public SslSocketFactoryBuilder useCertificateResources(String... resources) {
		rootCaSource = TrustStoreSource.FROM_RESOURCE;
		certificateSource = TrustStoreHolder.fromResources(resources);
		return this;
	}

	public SslSocketFactoryBuilder setSocketFactory(SocketFactory socketFactory)
	{
		this.socketFactory = socketFactory;
		return this;
	}

	public void wipePasswords()
	{
		// buildContext passes these same arrays to loadPemCredentials, so wipe only after the last
		// build.
		keyEntries.forEach(keyEntry -> PasswordUtils.blankOut((char[]) keyEntry.getSecond()));
	}

	public SSLSocketFactory build() throws StageNode
	{
		final SSLContext context = buildContext();
		SSLSocketFactory sslSocketFactory = context.getSocketFactory();
		SSLParameters sslParameters = null;

		// Parameters are made only for SNI; otherwise null is passed and sockets keep their
		// defaults.
		if (sniHostName != null)
		{
			sslParameters = new SSLParameters();
			sslParameters.setServerNames(Lists.newArrayList(sniHostName));
		}

		return new WrappingSslSocketFactory(
			this,
			socketFactory != null ? socketFactory : SocketFactory.getDefault(),
			sslSocketFactory,
			sslParameters);
	}

	/**
	 * The TLS context with the client keys and trusted certificates as configured; the MongoDB
	 * driver takes this instead of a socket factory.
	 */
	@SuppressFBWarnings(value = "HARD_CODE_PASSWORD", justification = "Empty password is used only for a temporary key store")
	public SSLContext buildContext() throws StageNode
	{
		try
		{
			// An empty array, not null, so no client certificate is offered when no key file is
			// set.
			KeyManager[] keyManagers = new KeyManager[0];

			if (!keyEntries.isEmpty())
			{
				KeyStore clientCertificates = null;
				try
				{
					// An in-memory BKS store, created empty by loading a null stream; BKS needs
					// the Bouncy Castle provider registered.
					clientCertificates = KeyStore.getInstance("BKS");
					clientCertificates.load(null, "".toCharArray());
				}
				catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e)
				{
					throw new StageNode("Error initializing SSL key store: " + e.getMessage(), e);
				}

				// The key and its certificate may stand in one file or in two: the keys of all files
				// are entered with the certificates of all files as their chain.
				Map<String, PrivateKey> keys = new LinkedHashMap<>();
				List<Certificate> certificates = new ArrayList<>();
				for (Pair keyEntry : keyEntries)
				{
					Pair loaded = PemCertificates.loadPemCredentials((String) keyEntry.getFirst(), (char[]) keyEntry.getSecond());
					for (int i = 0; i < ((List) loaded.getFirst()).size(); i++)
					{
						// Aliases are the file name plus an index, e.g. client.pem0 and
						// client.pem1; listing one file twice overwrites its aliases.
						keys.put((String) keyEntry.getFirst() + i, (PrivateKey) ((List) loaded.getFirst()).get(i));
					}
					certificates.addAll((List<Certificate>) loaded.getSecond());
				}
				if (keys.isEmpty())
				{
					Logger.warn("NO private keys found");
					throw new StageNode("No private keys found in " + keyEntries.stream().map(Pair::getFirst).collect(Collectors.toList()));
				}
				// The chain keeps file order, then order within each file, e.g. all of a.pem's
				// certificates before b.pem's.
				Certificate[] chain = certificates.toArray(new Certificate[0]);
				for (Map.Entry<String, PrivateKey> key : keys.entrySet())
				{
					clientCertificates.setKeyEntry(key.getKey(), key.getValue(), "".toCharArray(), chain);
				}
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
				// All key entries use the empty password, so the factory is initialised with the
				// same one.
				keyManagerFactory.init(clientCertificates, "".toCharArray());
				keyManagers = keyManagerFactory.getKeyManagers();
			}

			TrustManager[] trustManagers = null;
			if (certificateSource == null)
			{
				// Here we must check the certificate trust store configuration
				if (rootCaSource == TrustStoreSource.ACCEPT_ANY)
				{
					trustManagers = new TrustManager[]{new AcceptAnyTrustManager()};
				}
				else
				{
					// Accept any is the only value allowed without a certificate provider
					Logger.error("Certificate provider is null while factory is configured to NOT accept self-signed");
					throw new StageNode("Configuration error: invalid certificate provider");
				}
			}
			else
			{
				// We have a certificate source, we should ask for the certificates
				try
				{
					List rootCertificates = certificateSource.getCertificates();
					// An empty list is rejected before any trust manager is built.
					if (rootCertificates.isEmpty())
					{
						throw new StageNode("No certificates found");
					}
					trustManagers = new TrustManager[]{
						new ResourceType((List<X509Certificate>) rootCertificates, trustCallback)};
				}
				catch (TrustStoreException e)
				{
					// Failed to read the root CA certificates
					Logger.error(e, "Error getting certificates");
					throw new StageNode("Failed to get certificates: " + e.getMessage(), e);
				}
			}

			SSLContext context = SSLContext.getInstance(protocol);
			// Protocol defaults to SSL; the string goes straight to SSLContext.getInstance, and an
			// unknown name ends as an unsupported-algorithm StageNode.
			context.init(keyManagers, trustManagers, new SecureRandom());
			return context;
		}
		catch (KeyManagementException | KeyStoreException | UnrecoverableKeyException e)
		{
			Logger.error(e);
			throw new StageNode("key management error: " + e.getMessage(), e);
		}
		catch (NoSuchAlgorithmException e)
		{
			Logger.error(e);
			throw new StageNode("unsupported algorithm: " + e.getMessage(), e);
		}
		catch (CertificateException e)
		{
			// Raised by loadPemCredentials, for example for an encrypted key without a password;
			// its message is passed on unchanged.
			throw new StageNode(e.getMessage(), e);
		}
		catch (StageNode e)
		{
			// A StageNode thrown anywhere in the try, including from the trust store catch above,
			// is logged here and rethrown as is.
			Logger.error(e);
			throw e;
		}
	}
}
