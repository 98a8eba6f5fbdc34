package app.utils.connman;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.util.List;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

import t3.utils.tls.truststore.TrustStoreException;
import t3.utils.tls.truststore.TrustStoreHolder;

/**
 * Writes the operating system's root certificates to a PEM file, for the shells, which take a CA
 * file but cannot read the system store.
 */
final class OsCertificateExport {

	private OsCertificateExport() {
	}

	/** A new temporary file, deleted when the program ends. */
	static String writeTemporaryPem() throws IOException {
		final List certificates;
		try {
			certificates = TrustStoreHolder.OS_CERTIFICATES.getCertificates();
		} catch (TrustStoreException e) {
			throw new IOException(e.getMessage(), e);
		}
		final Path file = Files.createTempFile("os-certificates-", ".pem");
		file.toFile().deleteOnExit();
		try (Writer w = Files.newBufferedWriter(file, StandardCharsets.US_ASCII); JcaPEMWriter pem = new JcaPEMWriter(w)) {
			for (Object c : certificates) {
				pem.writeObject((Certificate) c);
			}
		}
		return file.toString();
	}
}
