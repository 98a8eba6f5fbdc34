package t3.common.oidc;

import java.time.Duration;

import com.mongodb.MongoClientException;
import com.mongodb.MongoCredential;

import org.pmw.tinylog.Logger;

import t3.common.auth.device.TokenData;

/**
 * The sign-in of a connection's OIDC mode: the driver asks it for a token (on connect and when the
 * token runs out) with the identity provider the server names, and it signs in there by the device
 * flow or the browser.
 */
public class OidcAuthenticator implements MongoCredential.OidcCallback {

    private final OidcClient client;
    private boolean deviceFlow;
    private boolean useIdToken;
    /**
     * Refresh tokens go back to the driver unless turned off.
     */
    private boolean useRefresh = true;

    public OidcAuthenticator() {
        client = new OidcClient();
    }

    /**
     * Leaves deviceFlow and useIdToken false and useRefresh true.
     */
    public OidcAuthenticator(OidcClient client) {
        this.client = client;
    }

    /**
     * The driver's callback with a connection's OIDC options: the device flow or the browser, the
     * ID token or the access token handed to the server, and whether the driver may refresh it.
     */
    public OidcAuthenticator(boolean deviceFlow, boolean useIdToken, boolean useRefresh) {
        // this() creates the default OidcClient before the flags are set.
        this();
        this.deviceFlow = deviceFlow;
        this.useIdToken = useIdToken;
        this.useRefresh = useRefresh;
    }

    @Override
    public MongoCredential.OidcCallbackResult onRequest(MongoCredential.OidcCallbackContext context) {
        // Each driver request gets a fresh wrapper with only the device-flow flag set; refresh and
        // nonce flags stay false.
        AuthResult result = authenticate(new MongoOidcCallbackContext(context).withDeviceFlow(deviceFlow));
        if (result.isError()) {
            // Throwing is how a failed sign-in reaches the driver; the error text goes into the
            // exception message.
            throw new MongoClientException("OIDC sign-in failed: " + result.getErrorMessage());
        }
        // With useIdToken the ID token, held as accessTokenValue, is sent instead of the access
        // token. A negative expiresIn becomes zero: -1 gives 0s, 3600 gives one hour.
        return new MongoCredential.OidcCallbackResult(useIdToken ? result.getAccessTokenValue() : result.getAccessToken(),
                Duration.ofSeconds(Math.max(0, result.getExpiresIn())), useRefresh ? result.getRefreshToken() : null);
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
                // A TokenData carrying an account id counts as a failure whose text is that id.
                if (!tokens.hasAccountId()) {
                    return new AuthResult(tokens.getIdToken(),
                            tokens.getAccessToken(),
                            tokens.getRefreshToken(),
                            tokens.getExpiresIn());
                }
                // A failed refresh is only logged; the code falls through to a full sign-in.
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
            // Any exception becomes an error result instead of reaching the caller.
            Logger.error(e);
            return new AuthResult(e.getMessage());
        }
    }
}
