package t3.common.auth.browser;

import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Used to compute the "Proof Key for Code Exchange"
 */
public class PkceChallenge {
  private final String codeVerifier;

  private PkceChallenge(String codeVerifier) {
    this.codeVerifier = codeVerifier;
  }

  /**
   * 32 random bytes encode to a 43-character URL-safe Base64 verifier with no padding, which falls
   * within the PKCE length range of 43 to 128.
   */
  public static PkceChallenge create() {
    SecureRandom sr = new SecureRandom();
    byte[] verifierBytes = new byte[32];
    sr.nextBytes(verifierBytes);

    String verifier = Base64.encodeBase64URLSafeString(verifierBytes);

    return new PkceChallenge(verifier);
  }

  /**
   * PKCE verifier used to obtain an access token after the user has logged in
   */
  public String getCodeVerifier() {
    return codeVerifier;
  }

  /**
   * PKCE challenge (SHA-256 of the verifier) sent with the authorization request
   */
  public String getCodeChallenge() {
    // Hashes the ASCII verifier string, not the raw bytes, and encodes the 32-byte digest as 43
    // unpadded URL-safe characters.
    return Base64.encodeBase64URLSafeString(DigestUtils.sha256(codeVerifier));
  }
}
