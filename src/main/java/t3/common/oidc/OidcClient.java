/*
 * Routes a sign-in to the device flow or the browser flow, and performs token refreshes. One
 * StageNode provider is shared between all of them. No failure escapes: a null context or any
 * exception comes back as a TokenData built from an error string.
 */
package t3.common.oidc;

import org.pmw.tinylog.Logger;

import t3.common.auth.device.ProviderConfig;
import t3.common.auth.device.TokenData;

public class OidcClient {
    /**
     * Created once per client and handed to every flow object this client creates.
     */
    private final StageNode provider;

    public OidcClient() {
        this.provider = new StageNode();
    }


    public TokenData authenticate(OidcCallbackContext context) {
        try {
            if (context == null) {
                return new TokenData("Not valid OidcCallbackContext: " + context);
            } else if (
                    context.isDeviceFlow()) {
                // A new OidcDeviceFlow is built for each call over the shared provider.
                return new OidcDeviceFlow(provider).authorize(context);
            } else {
                OidcRedirectConfig oidcConfig = OidcRedirectConfig.getInstance();
                // Marks the shared redirect settings with this request's refresh flag before the
                // browser flow reads them; since the settings are a singleton, the flag stays set
                // for later callers.
                oidcConfig.setUsed(context.isRefresh());
                // try-with-resources closes the browser flow on every exit, including an exception
                // from authenticate.
                try (OidcBrowserFlow flow = new OidcBrowserFlow(provider, oidcConfig)) {
                    return flow.authenticate(context);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            return new TokenData(e.getMessage());
        }
    }

    public TokenData refreshToken(String refreshToken, OidcCallbackContext context) {
        try {
            if (context == null) {
                return new TokenData("Not valid OidcCallbackContext: " + context);
            } else {
                String clientId = context.getClientId2();
                // The issuer leads to the discovery document, whose token endpoint receives the
                // refresh token.
                String discoveryUrl = OidcDiscovery.discoveryUrl(context.getIssuer2());
                ProviderConfig providerConfig = provider.fetchProviderConfig(discoveryUrl);
                if (providerConfig.getIssuer() != null){
                    return new TokenData(providerConfig.getIssuer());
                }
                return provider.refresh(clientId, refreshToken, providerConfig.getTokenEndpoint());
            }
        } catch (Exception e) {
            Logger.error(e);
            return new TokenData(e.getMessage());
        }
    }
}
