package t3.common.oidc;

import org.pmw.tinylog.Logger;

import t3.common.auth.device.TokenData;

public class OidcAuthenticator {

    private final OidcClient client;

    public OidcAuthenticator() {
        client = new OidcClient();
    }

    public OidcAuthenticator(OidcClient client) {
        this.client = client;
    }

    /**
     * Authenticates MongoDB user with the OIDC authorization server, refreshing the access token first
     * when a refresh token is available.
     *
     * @param context The MongoOidcCallbackContext to use
     * @return AuthResult, holding either the tokens or the error message.
     */
    public AuthResult authenticate(MongoOidcCallbackContext context) {
        try {
            String refreshToken = context.getRefreshToken();
            if(refreshToken != null) {
                TokenData tokens = client.refreshToken(refreshToken, context);
                if (!tokens.hasAccountId()) {
                    return new AuthResult(tokens.getIdToken(),
                            tokens.getAccessToken(),
                            tokens.getRefreshToken(),
                            tokens.getExpiresIn());
                }
                Logger.error("Refresh token process finished with error: " + tokens.getAccountId());
            }

            TokenData tokens = client.authenticate(context);
            if(tokens.hasAccountId()) {
                return new AuthResult(tokens.getAccountId());
            }
            return new AuthResult(tokens.getIdToken(),
                    tokens.getAccessToken(),
                    tokens.getRefreshToken(),
                    tokens.getExpiresIn());

        } catch (Exception e) {
            Logger.error(e);
            return new AuthResult(e.getMessage());
        }
    }
}
