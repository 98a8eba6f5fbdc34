/*
 * Immutable set of client ID, issuer, scopes and nonce. It starts from empty() and grows through
 * with-methods, each returning a new instance with one field replaced and the other three passed
 * unchanged.
 */
package t3.common.oidc;

public class OidcRequestParams {
    private final String clientId;
    private final String nonce;
    private final String issuer;
    private final String scopes;

    public OidcRequestParams withClientId(String clientId) {
        return new OidcRequestParams(clientId, issuer, scopes, nonce);
    }

    public OidcRequestParams withIssuer(String issuer) {
        return new OidcRequestParams(clientId, issuer, scopes, nonce);
    }

    public OidcRequestParams withScopes(String scopes) {
        return new OidcRequestParams(clientId, issuer, scopes, nonce);
    }

    public OidcRequestParams withNonce(String nonce) {
        return new OidcRequestParams(clientId, issuer, scopes, nonce);
    }

    public static OidcRequestParams empty() {
        return new OidcRequestParams(null, null, null, null);
    }

    /**
     * Takes arguments in the order clientId, issuer, scopes, nonce, which differs from the field
     * order. For example, empty().withIssuer("i").withNonce("n") has issuer "i", nonce "n", and
     * null for the others.
     */
    private OidcRequestParams(String clientId,
                      String issuer,
                      String scopes, String nonce)
    {
        this.clientId = clientId;
        this.issuer = issuer;
        this.scopes = scopes;
        this.nonce = nonce;
    }

    public String getClientId() {
        return clientId;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getScopes() {
        return scopes;
    }

    public String getNonce() {
        return nonce;
    }
}
