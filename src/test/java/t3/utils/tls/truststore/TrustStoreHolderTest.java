package t3.utils.tls.truststore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.tls.SslSocketFactoryBuilder;

class TrustStoreHolderTest {

	@TempDir
	Path dir;

	private static X509Certificate selfSigned(final String cn) throws Exception {
		final KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		final KeyPair kp = gen.generateKeyPair();
		final X500Name name = new X500Name("CN=" + cn);
		final long now = System.currentTimeMillis();
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(now - 60_000), new Date(now + 3_600_000), name, kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
	}

	@Test
	void pemFilesProvideTheirCertificatesAndBuildATlsContext() throws Exception {
		final Path ca = dir.resolve("ca.pem");
		final StringWriter pem = new StringWriter();
		try (JcaPEMWriter w = new JcaPEMWriter(pem)) {
			w.writeObject(selfSigned("Test Root"));
		}
		Files.writeString(ca, pem.toString());
		final List certs = TrustStoreHolder.fromFiles(ca.toString()).getCertificates();
		assertEquals(1, certs.size());
		assertEquals("CN=Test Root", ((X509Certificate) certs.get(0)).getSubjectX500Principal().getName());
		assertNotNull(SslSocketFactoryBuilder.create().setProtocol("TLS").useCertificateFiles(ca.toString()).buildContext());
	}

	@Test
	void missingOrEmptyFilesAreReported() throws Exception {
		assertThrows(TrustStoreException.class,
				() -> TrustStoreHolder.fromFiles(dir.resolve("none.pem").toString()).getCertificates());
		final Path empty = dir.resolve("empty.pem");
		Files.writeString(empty, "");
		assertThrows(TrustStoreException.class, () -> TrustStoreHolder.fromFiles(empty.toString()).getCertificates());
	}

	@Test
	void theOperatingSystemStoreIsRead() throws Exception {
		assertFalse(TrustStoreHolder.OS_CERTIFICATES.getCertificates().isEmpty());
	}
}
