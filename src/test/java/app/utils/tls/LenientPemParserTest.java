package app.utils.tls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Base64;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.openssl.PEMParser;
import org.junit.jupiter.api.Test;

/**
 * TLS settings read PEM files that may hold blocks the parser does not know; those are skipped.
 */
class LenientPemParserTest {

    @Test
    void skipsUnknownBlocksAndReadsTheRest() throws Exception {
        PublicKey key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
        String pem = "-----BEGIN VENDOR NOTE-----\nAAAA\n-----END VENDOR NOTE-----\n"
                + "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(key.getEncoded())
                + "\n-----END PUBLIC KEY-----\n";

        try (PEMParser parser = new LenientPemParser(new StringReader(pem))) {
            Object first = parser.readObject();
            assertTrue(first instanceof SubjectPublicKeyInfo);
            assertArrayEquals(key.getEncoded(), ((SubjectPublicKeyInfo) first).getEncoded());
            assertNull(parser.readObject());
        }

        // The plain parser fails on the same text.
        try (PEMParser plain = new PEMParser(new StringReader(pem))) {
            assertThrows(IOException.class, plain::readObject);
        }
    }

    @Test
    void otherReadErrorsStillFail() {
        String broken = "-----BEGIN PUBLIC KEY-----\nAAAA\n";
        assertThrows(IOException.class, () -> new LenientPemParser(new StringReader(broken)).readObject());
    }
}
