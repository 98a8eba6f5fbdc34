/*
 * Builds an issuer's OpenID discovery URL by appending the well-known path.
 */
package t3.common.oidc;

public class OidcDiscovery {
    public static String discoveryUrl(String issuer) {
        return issuer  + "/.well-known/openid-configuration";
    }
}
