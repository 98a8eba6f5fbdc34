/*
 * Keeps PEM objects in read order and converts them on request. getCertificates and getPrivateKeys
 * each walk the whole list and keep only the objects that toCertificate or toPrivateKey turn into
 * a value, skipping those that give null. Nothing is cached, so each call converts again. One key
 * that fails to decrypt makes getPrivateKeys throw with no partial list.
 */
package app.utils.tls;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.X509TrustedCertificateBlock;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;

public class PemObjects {
	/**
	 * The caller's list is kept as given, not copied.
	 */
	private final List pemObjects;

	public PemObjects(List pemObjects) {
		this.pemObjects = pemObjects;
	}

	public List getCertificates() throws CertificateException {
		List certificates = new ArrayList();

		for (Object obj : pemObjects) {
			X509Certificate certificate = toCertificate(obj);
			if (certificate != null) {
				certificates.add(certificate);
			}
		}

		return certificates;
	}

	List getPrivateKeys() throws CertificateException, PKCSException, IOException {
		// With no password, any encrypted key makes this throw.
		return getPrivateKeys((char[]) null);
	}

	List getPrivateKeys(char[] privateKeyPassword) throws CertificateException, PKCSException, IOException {
		List privateKeys = new ArrayList();

		for (Object obj : pemObjects) {
			PrivateKey privateKey = toPrivateKey(obj, privateKeyPassword);
			if (privateKey != null) {
				privateKeys.add(privateKey);
			}
		}

		return privateKeys;
	}

	private X509Certificate toCertificate(Object obj) throws CertificateException {
		if (obj instanceof X509CertificateHolder) {
			X509CertificateHolder holder = (X509CertificateHolder) obj;
			return PemCertificates.converter.getCertificate(holder);
		} else if (obj instanceof X509TrustedCertificateBlock) {
			X509TrustedCertificateBlock holder = (X509TrustedCertificateBlock) obj;
			return PemCertificates.converter.getCertificate(holder.getCertificateHolder());
		}

		return null;
	}

	final PrivateKey toPrivateKey(Object obj, char[] privateKeyPassword) throws CertificateException,
			PKCSException, IOException {
		// An empty array counts as no password, the same as null.
		boolean hasPassword = (privateKeyPassword != null) && (privateKeyPassword.length > 0);
		// A new converter is made on each call with no provider set, unlike the shared certificate
		// converter.
		JcaPEMKeyConverter converter = new JcaPEMKeyConverter();

		if (obj instanceof PEMEncryptedKeyPair) {
			PEMEncryptedKeyPair encrypted = (PEMEncryptedKeyPair) obj;

			// Encrypted keys without a password fail at once rather than being skipped.
			if (!hasPassword) {
				throw new CertificateException("certificate's private key requires password");
			}

			PEMDecryptorProvider pemDecryptorProvider = new JcePEMDecryptorProviderBuilder()
					.build(privateKeyPassword);
			PEMKeyPair pemKeyPair = encrypted.decryptKeyPair(pemDecryptorProvider);
			// Only the private half of the pair is returned.
			return converter.getKeyPair(pemKeyPair).getPrivate();
		} else if (obj instanceof PEMKeyPair) {
			return converter.getKeyPair((PEMKeyPair) obj).getPrivate();
		} else if (obj instanceof PKCS8EncryptedPrivateKeyInfo) {
			PKCS8EncryptedPrivateKeyInfo encrypted = (PKCS8EncryptedPrivateKeyInfo) obj;

			if (!hasPassword) {
				throw new CertificateException("certificate's private key requires password");
			}

			// Any exception from the first builder, a wrong password included, leads to the second
			// try, and only the second try's error reaches the caller.
			InputDecryptorProvider inputDecryptorProvider = null;
			try // maybe the key was encrypted using JCA...
			{
				inputDecryptorProvider = new JceOpenSSLPKCS8DecryptorProviderBuilder().build(privateKeyPassword);
				PrivateKeyInfo privateKeyInfo = encrypted.decryptPrivateKeyInfo(inputDecryptorProvider);
				return converter.getPrivateKey(privateKeyInfo);
			} catch (Exception e) // maybe the key was encrypted using PKCS#8 / PKCS#5...
			{
				inputDecryptorProvider = new JcePKCSPBEInputDecryptorProviderBuilder().build(privateKeyPassword);
				PrivateKeyInfo privateKeyInfo = encrypted.decryptPrivateKeyInfo(inputDecryptorProvider);
				return converter.getPrivateKey(privateKeyInfo);
			}
		} else if (obj instanceof PrivateKeyInfo) {
			// An unencrypted PKCS#8 key needs no password.
			return converter.getPrivateKey((PrivateKeyInfo) obj);
		}

		// Objects of any other type give null, which both list methods skip.
		return null;
	}
}
