/*
 * Describes a plain browser login for the OIDC flow: the issuer is the realm URL set by the
 * caller, and the client id has a default that setClientId can replace. The request asks for no
 * refresh, no device flow, no nonce and no extra scopes.
 */
package t3.auth.access;

import java.time.Duration;
import java.util.List;

import t3.common.oidc.OidcCallbackContext;

public class LoginRequest implements OidcCallbackContext {

    private String realmUrl;
    private String clientId = "your-client-id";

    public void setRealmUrl(String realmUrl) {
        this.realmUrl = realmUrl;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String getUserName() {
        return "";
    }

    @Override
    public Duration getTimeout() {
        return Duration.ZERO;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public String getRefreshToken() {
        return null;
    }

    @Override
    public String getIssuer2() {
        // Null unless setRealmUrl was called, as beginLogin does with EndpointConfig's realm URL.
        return realmUrl;
    }

    @Override
    public String getClientId2() {
        return clientId;
    }

    @Override
    public List<String> getRequestScopes2() {
        return List.of();
    }

    @Override
    public boolean isDeviceFlow() {
        return false;
    }

    @Override
    public boolean isRefresh() {
        return false;
    }

    @Override
    public boolean isNonceRequired() {
        return false;
    }

    @Override
    public String getNonce() {
        return "";
    }
}
