package t3.common.oidc;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import t3.common.auth.device.ProviderConfig;

/**
 * What the OpenID Connect flows share: the scopes to ask for and fresh nonces.
 */
public class ShareApiConfig {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * "openid" plus the requested scopes, and offline_access when the provider supports it, so a
     * refresh token comes back.
     */
    protected String buildScope(List requestScopes, ProviderConfig providerConfig) {
        Set<String> scopes = new LinkedHashSet<>();
        scopes.add("openid");
        if (requestScopes != null) {
            for (Object scope : requestScopes) {
                scopes.add(String.valueOf(scope));
            }
        }
        String[] supported = providerConfig.getScopesSupported();
        if (supported != null && List.of(supported).contains("offline_access")) {
            scopes.add("offline_access");
        }
        return String.join(" ", scopes);
    }

    protected String createNonce() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
