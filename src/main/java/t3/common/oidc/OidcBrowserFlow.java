package t3.common.oidc;

import java.time.Duration;

import t3.common.auth.device.TokenData;

/**
 * The MongoDB OIDC browser login: the authorization-code flow with the listener on the fixed
 * redirect port the identity provider knows.
 */
public class OidcBrowserFlow implements AutoCloseable {
    private final AuthorizationCodeFlow flow;

    public OidcBrowserFlow(StageNode provider, OidcRedirectConfig config) throws Exception {
        flow = new AuthorizationCodeFlow(provider, new AuthorizationCodeFlow.Redirect() {
            @Override
            public int port() {
                return config.getPort();
            }

            @Override
            public String redirectPath() {
                return config.getRedirectPath();
            }

            @Override
            public String successPath() {
                return config.getSuccessPath();
            }

            @Override
            public String failurePath() {
                return config.getFailurePath();
            }

            @Override
            public String successPageResource() {
                return config.getSuccessPage();
            }

            @Override
            public String failurePageResource() {
                return config.getFailurePage();
            }

            @Override
            public Duration timeout() {
                return Duration.ofMinutes(config.getTimeoutMinutes());
            }

            @Override
            public Duration linger() {
                return Duration.ofSeconds(5);
            }

            @Override
            public boolean openBrowser() {
                return !config.isSkipDialog();
            }

            @Override
            public void bound(int port) {
            }

            @Override
            public String baseUrl() {
                return config.getBaseUrl();
            }

            @Override
            public String redirectUrl() {
                return config.getRedirectUrl();
            }

            @Override
            public void succeeded() {
                config.setUsed(true);
            }
        });
    }

    public TokenData authenticate(OidcCallbackContext context) throws InterruptedException {
        return flow.authenticate(context);
    }

    @Override
    public void close() {
        flow.close();
    }
}
