package t3.common.auth.oidc;

import java.time.Duration;

import t3.auth.access.LoginRedirectConfig;
import t3.auth.access.LoginRequest;
import t3.common.auth.device.TokenData;
import t3.common.oidc.AuthorizationCodeFlow;
import t3.common.oidc.StageNode;

/**
 * The Access Manager's browser login: the authorization-code flow against its realm, with the
 * listener on a port the system picks.
 */
public class OidcFlow implements AutoCloseable {
    private final AuthorizationCodeFlow flow;

    public OidcFlow(StageNode provider, LoginRedirectConfig config) throws Exception {
        flow = new AuthorizationCodeFlow(provider, new AuthorizationCodeFlow.Redirect() {
            @Override
            public int port() {
                return 0;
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
                return config.getSuccessPageResource();
            }

            @Override
            public String failurePageResource() {
                return config.getFailurePageResource();
            }

            /**
             * The user has until the login is cancelled.
             */
            @Override
            public Duration timeout() {
                return null;
            }

            @Override
            public Duration linger() {
                return Duration.ofSeconds(config.getTimeoutSeconds());
            }

            @Override
            public boolean openBrowser() {
                return config.shouldOpenBrowser();
            }

            @Override
            public void bound(int port) {
                config.setLocalListeningPort(port);
            }

            @Override
            public String baseUrl() {
                return config.getLocalBaseUrl();
            }

            @Override
            public String redirectUrl() {
                return config.getRedirectUrl();
            }

            @Override
            public void succeeded() {
                config.setLoginSucceeded(true);
            }
        });
    }

    public TokenData authenticate(LoginRequest request) throws InterruptedException {
        return flow.authenticate(request);
    }

    public void cancel() {
        flow.cancel();
    }

    @Override
    public void close() {
        flow.close();
    }
}
