package t3.common.oidc;

import java.time.Duration;
import java.util.List;

/**
 * Callback context for OIDC authentication that does not depend on the MongoDB driver types.
 */
public interface OidcCallbackContext {

    String getUserName();

    Duration getTimeout();

    int getVersion();

    String getRefreshToken();

    String getIssuer2();

    String getClientId2();

    List getRequestScopes2();

    /**
     * In MongoOidcCallbackContext these flags and the nonce are local settings, not driver values.
     */
    boolean isDeviceFlow();

    boolean isRefresh();

    boolean isNonceRequired();

    String getNonce();
}
