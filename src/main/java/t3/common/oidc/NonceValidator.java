/*
 * Compares the nonce claim of a returned ID token with the nonce that was sent. It also tells
 * whether a provider's configuration lists the nonce claim.
 */
package t3.common.oidc;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;

import org.pmw.tinylog.Logger;

import t3.common.auth.device.ProviderConfig;

public class NonceValidator {
    public boolean validateNonce(String idToken, String requestNonce) {
        String responseNonce = extractNonce(idToken);
        // Fails whenever extractNonce gives null, meaning the token could not be decoded or has no
        // nonce claim, and logs both values.
        if (responseNonce != null && requestNonce.equals(responseNonce)) {
            return true;
        }
        Logger.error("'request nonce' = [" + requestNonce + "]"
                + " 'response nonce' from  the IDP = [" + responseNonce + "]");
        return false;
    }

    private String extractNonce(String idToken) {
        try {
            // JWT.decode reads the token's claims; any exception is logged and turned into null.
            DecodedJWT jwt = JWT.decode(idToken);
            return jwt.getClaim("nonce").asString();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public boolean requiresNonce(ProviderConfig providerConfig) {
        return providerConfig.supportsClaim("nonce");
    }


}
