/*
 * Loads PEM files into PemObjects through LenientPemParser, extracts certificates and private
 * keys, formats subject names, writes keys and certificates back to PEM and lists the certificates
 * of a key store. loadPemCredentials and extractCertificateInfo both go through loadPemFile, then
 * readPem, then PemObjects. The first throws on failure, while the second turns every failure into
 * a message. The static converter, given the Bouncy Castle provider once at class load, is shared
 * with PemObjects.
 */
package app.utils.tls;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import org.apache.commons.math3.util.Pair;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.pkcs.PKCSException;
import org.pmw.tinylog.Logger;

import t3.utils.ErrorFactory;
import t3.utils.tls.truststore.TrustStoreException;

public class PemCertificates {
	protected static final JcaX509CertificateConverter converter = new JcaX509CertificateConverter();

    static {
        converter.setProvider(new BouncyCastleProvider());
    }

	public static String formatSubjectDn(X509Certificate cert) {
		if (!cert.getClass().getSimpleName().equals("X509CertificateObject"))
			Logger.warn("certificate is of type {0}, subject name MAY be in the wrong format", cert.getClass().getSimpleName());
		
		try {
			LdapName ldapName = new LdapName(cert.getSubjectDN().getName());
			// LdapName lists RDNs from the rightmost, so the order is reversed and E becomes
			// emailAddress: CN=host,O=Org,E=a@b gives emailAddress=a@b,O=Org,CN=host.
			return ldapName.getRdns().stream().map(rdn -> rdn.getType().replaceAll("^E$", "emailAddress") + "=" + rdn.getValue().toString()).collect(Collectors.joining(","));
		} catch (InvalidNameException e) {
			return cert.getSubjectDN().getName();
		}
	}

    /**
     * The lazy CN group stops at the first comma not preceded by a backslash: CN=a\,b,O=c yields
     * a\,b, and a DN without CN= comes back whole from extractCommonName.
     */
    public static final Pattern commonNamePattern = Pattern.compile("CN=(?<CN>.+?)((?<!\\\\),.*)?$");

    public static String extractCommonName(String dn) {
        Matcher m = commonNamePattern.matcher(dn);
        if (m.find()) {
            return m.group("CN");
        }
        return dn;
	}

    /**
     * Returns a raw Pair of private keys first and certificates second; a null password works only
     * when no key is encrypted.
     */
    public static Pair loadPemCredentials(String fileName, char[] keyPassword)
            throws CertificateException {
        try {
            PemObjects objects = loadPemFile(fileName);
            List certificates = objects.getCertificates();
            List privateKeys = objects.getPrivateKeys(keyPassword);

            Logger.debug("Client Certificate File {0}: Found {1} certificates and {2} private keys", fileName, certificates.size(), privateKeys.size());
            return new Pair(privateKeys, certificates);
        } catch (IOException | PKCSException e) {
            throw new CertificateException("error reading from PEM file: " + e.getMessage(), e);
        }
    }

    public static PemObjects loadPemFile(String fileName) throws CertificateException, IOException {
        // try-with-resources closes the file even when parsing throws.
        try (Reader reader = new FileReader(fileName)) {
            return readPem(reader);
        }
    }

    /**
     * Reads all PEM objects from the given reader.
     */
    public static PemObjects readPem(Reader reader) throws CertificateException {
        try
        {
            PEMParser parser = new LenientPemParser(reader);
            List pemObjects = new ArrayList();
            // readObject returns null at end of input, so objects are kept in file order and an
            // empty file gives an empty PemObjects.
            Object nextObject = parser.readObject();

            while (nextObject != null)
            {
                pemObjects.add(nextObject);
                nextObject = parser.readObject();
            }

            return new PemObjects(pemObjects);

        } catch (IOException e) {
            throw new CertificateException("error reading from PEM file: " + e.getMessage(), e);
        }
    }

	public static String encodePem(List privateKeys, List certificates) throws IOException {
		StringWriter sw = new StringWriter();

		JcaPEMWriter writer = new JcaPEMWriter(sw);
		// Certificates are written before keys; an element of another type fails the cast with
		// ClassCastException.
		for (X509Certificate crt : (List<X509Certificate>) certificates) {
			writer.writeObject(crt);
		}

		for (PrivateKey over : (List<PrivateKey>) privateKeys) {
			writer.writeObject(over);
		}

		// Closing flushes the buffered PEM writer into the StringWriter; reading the buffer before
		// this could miss output.
		writer.close();
		return sw.getBuffer().toString();
	}

	public static CertificateInfo extractCertificateInfo(String file)
	{
		String[] certificateSubjects = {};
		String errorMessage = null;
		try {
			PemObjects pemObjects = loadPemFile(file);

			List certificates = pemObjects.getCertificates();
			if (certificates.isEmpty()) {
				throw new Exception("No certificates found");
			}

			// A certificate whose subject cannot be formatted becomes null and is dropped, so the
			// array may be shorter than the list.
			certificateSubjects = (String[]) certificates.stream().map(certObject -> {
				try {
					return formatSubjectDn((X509Certificate) certObject);
				}
				catch (Exception e) {
					return null;
				}
			}).filter(Objects::nonNull).toArray(String[]::new);

		} catch (Throwable e) {
			Throwable t = e;
			// Only one level of TrustStoreException is unwrapped, and only when it has a cause.
			if (t instanceof TrustStoreException && t.getCause() != null)
			{
				t = t.getCause();
			}
			Logger.error(t, "Failed to extract certificate information");
			String msg = ErrorFactory.describe(t, Throwable::getMessage);
			errorMessage = String.format("Error extracting certificates from '%s'\n\n%s", file, msg);
		}
		return new CertificateInfo(certificateSubjects, errorMessage);
	}

	public static List getKeyStoreCertificates(KeyStore ks) throws KeyStoreException
	{
		List result = new ArrayList();
		Enumeration<String> aliases = ks.aliases();
		for (String alias : Collections.list(aliases))
		{
			java.security.cert.Certificate certificate = ks.getCertificate(alias);
			// Aliases for which getCertificate returns null are skipped; the rest keep the
			// enumeration's order.
			if (certificate != null)
			{
				result.add(certificate);
			}
		}
		return result;
	}


	/**
	 * Converts a parsed PEM object into a private key, decrypting it with the passphrase when needed.<br />
	 *
	 * @param encryptedKey
	 *     The parsed PEM object.
	 * @param passphrase
	 *     The passphrase used to encrypt the key.
	 *
	 * @return The private key, or null if the object is no private key.
	 */
	public static PrivateKey decryptPrivateKey(Object encryptedKey, char[] passphrase)
			throws CertificateException, PKCSException, IOException {
		// The empty PemObjects only gives access to toPrivateKey; its list is not consulted.
		return new PemObjects(Collections.emptyList()).toPrivateKey(encryptedKey, passphrase);
	}
}
