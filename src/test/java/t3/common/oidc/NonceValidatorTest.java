package t3.common.oidc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import org.junit.jupiter.api.Test;

import t3.common.auth.device.ProviderConfig;

/**
 * OIDC login: the nonce sent with the request must come back in the ID token.
 */
class NonceValidatorTest {

    private static String idToken(String nonce) {
        return JWT.create().withIssuer("https://idp.test").withClaim("nonce", nonce).sign(Algorithm.HMAC256("secret"));
    }

    @Test
    void acceptsTheTokenCarryingTheRequestNonce() {
        NonceValidator validator = new NonceValidator();
        assertTrue(validator.validateNonce(idToken("n-123"), "n-123"));

        ProviderConfig config = new ProviderConfig("https://idp.test");
        config.setClaimsSupported(new String[] {"nonce"});
        assertTrue(validator.requiresNonce(config));
        assertEquals("https://idp.test/.well-known/openid-configuration", OidcDiscovery.discoveryUrl("https://idp.test"));
    }

    @Test
    void rejectsOtherMissingOrMalformedNonces() {
        NonceValidator validator = new NonceValidator();
        assertFalse(validator.validateNonce(idToken("n-999"), "n-123"));
        assertFalse(validator.validateNonce(JWT.create().sign(Algorithm.HMAC256("secret")), "n-123"));
        assertFalse(validator.validateNonce("not-a-jwt", "n-123"));
    }

    @Test
    void resultTellsSuccessFromError() {
        OidcResult ok = new OidcSuccessResult("token");
        OidcResult failed = new OidcErrorResult("denied");
        assertTrue(ok.isSuccess());
        assertEquals("token", ok.getSuccessValue());
        assertTrue(failed.isError());
        assertEquals("denied", failed.getErrorValue());
    }
}
