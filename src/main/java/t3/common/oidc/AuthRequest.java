/*
 * Holds the client ID, scope, nonce and state of a device-code request. The chained with-methods
 * change this same instance and return it, and the code that sends the request reads it back
 * through the getters.
 */
package t3.common.oidc;

public class AuthRequest {
    private String clientId;
    private String scope;
    private String nonce;
    private String state;

    /**
     * Returns this for chaining; any field never set stays null.
     */
    public AuthRequest withScope(String scope) {
        this.scope = scope;
        return this;
    }

    public AuthRequest withNonce(String nonce) {
        this.nonce = nonce;
        return this;
    }

    public AuthRequest withState(String state) {
        this.state = state;
        return this;
    }

    public AuthRequest withClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public String getClientId() {
        return clientId;
    }

    public String getScope() {
        return scope;
    }

    public String getNonce() {
        return nonce;
    }

    public String getState() {
        return state;
    }
}
