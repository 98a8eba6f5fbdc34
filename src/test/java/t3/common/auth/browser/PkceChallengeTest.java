package t3.common.auth.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * Browser login sends an S256 PKCE challenge (RFC 7636) and later proves it with the verifier.
 */
class PkceChallengeTest {

    @Test
    void challengeIsTheUnpaddedBase64UrlSha256OfTheVerifier() throws Exception {
        PkceChallenge pkce = PkceChallenge.create();
        String verifier = pkce.getCodeVerifier();

        assertEquals(43, verifier.length());
        assertTrue(verifier.matches("[A-Za-z0-9_-]+"));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(digest), pkce.getCodeChallenge());

        assertNotEquals(verifier, PkceChallenge.create().getCodeVerifier());
    }
}
