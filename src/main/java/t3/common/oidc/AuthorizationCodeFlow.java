package t3.common.oidc;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.utils.URIBuilder;
import org.eclipse.jetty.http.pathmap.PathSpec;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.PathMappingsHandler;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import t3.common.auth.browser.PkceChallenge;
import t3.common.auth.device.AuthCallbackResolver;
import t3.common.auth.device.ProviderConfig;
import t3.common.auth.device.TokenData;
import t3.common.auth.oidc.redirect.AuthRedirectBuilder;

/**
 * An OpenID Connect authorization-code login in the browser (with PKCE): a listener on the
 * loopback address receives the provider's redirect, shows the user a success or failure page and
 * hands the code over to be exchanged for tokens. Errors come back as TokenData carrying only the
 * error text, as the callers expect.
 */
public final class AuthorizationCodeFlow implements AutoCloseable {

    /**
     * The local side of a browser login, as each kind of login configures it.
     */
    public interface Redirect {
        /** Port to listen on; 0 lets the system pick one. */
        int port();

        String redirectPath();

        String successPath();

        String failurePath();

        String successPageResource();

        String failurePageResource();

        /** How long to wait for the user; null waits until the login is cancelled. */
        Duration timeout();

        /** How long the listener stays up after the login, so the browser can load its page. */
        Duration linger();

        boolean openBrowser();

        /** Called once the listener is bound, with its port. */
        void bound(int port);

        String baseUrl();

        String redirectUrl();

        void succeeded();
    }

    private final StageNode provider;
    private final Redirect redirect;
    private final Server server;
    private final AuthCallbackResolver resolver;

    public AuthorizationCodeFlow(StageNode provider, Redirect redirect) throws Exception {
        this.provider = provider;
        this.redirect = redirect;
        server = new Server(new InetSocketAddress("127.0.0.1", redirect.port()));
        if (server.getThreadPool() instanceof QueuedThreadPool) {
            ((QueuedThreadPool) server.getThreadPool()).setDaemon(true);
        }
        PathMappingsHandler handler = new PathMappingsHandler();
        server.setHandler(handler);
        server.start();
        redirect.bound(((ServerConnector) server.getConnectors()[0]).getLocalPort());
        // The resolver sends the browser to its first builder when no error was reported and to
        // the second, with the error, otherwise.
        resolver = new AuthCallbackResolver(
                new AuthRedirectBuilder(redirect.baseUrl() + redirect.successPath()),
                new AuthRedirectBuilder(redirect.baseUrl() + redirect.failurePath()));
        handler.addMapping(PathSpec.from(redirect.redirectPath()), new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) {
                OidcRequestParams params = resolver.parseCallback(Request.extractQueryParameters(request, StandardCharsets.UTF_8));
                HttpResponses.writeRedirect(response, callback, resolver.buildRedirect(params));
                resolver.complete(params);
                return true;
            }
        });
        handler.addMapping(PathSpec.from(redirect.successPath()), page(redirect.successPageResource()));
        handler.addMapping(PathSpec.from(redirect.failurePath()), page(redirect.failurePageResource()));
    }

    private static Handler page(String resource) {
        return new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) throws IOException {
                try (InputStream in = AuthorizationCodeFlow.class.getClassLoader().getResourceAsStream(resource)) {
                    if (in == null) {
                        HttpResponses.writeError(response, callback, "Missing page " + resource);
                    } else {
                        HttpResponses.writeOk(response, callback, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
                return true;
            }
        };
    }

    /**
     * Sends the user to the provider and waits for the redirect, at most the configured timeout.
     *
     * @throws InterruptedException when the waiting thread is interrupted
     */
    public TokenData authenticate(OidcCallbackContext context) throws InterruptedException {
        ProviderConfig config = provider.fetchProviderConfig(OidcDiscovery.discoveryUrl(context.getIssuer2()));
        if (config.getIssuer() != null) {
            return new TokenData(config.getIssuer());
        }
        PkceChallenge pkce = PkceChallenge.create();
        String state = new ShareApiConfig().createNonce();
        String authorizeUrl;
        try {
            URIBuilder builder = new URIBuilder(config.getAuthorizationEndpoint())
                    .addParameter("response_type", "code")
                    .addParameter("client_id", context.getClientId2())
                    .addParameter("redirect_uri", redirect.redirectUrl())
                    .addParameter("scope", new ShareApiConfig().buildScope(context.getRequestScopes2(), config))
                    .addParameter("state", state)
                    .addParameter("code_challenge", pkce.getCodeChallenge())
                    .addParameter("code_challenge_method", "S256");
            if (context.getUserName() != null && !context.getUserName().isBlank()) {
                builder.addParameter("login_hint", context.getUserName());
            }
            authorizeUrl = builder.build().toString();
        } catch (URISyntaxException e) {
            return new TokenData("Invalid authorization endpoint: " + e.getMessage());
        }
        if (redirect.openBrowser()) {
            Program.launch(authorizeUrl);
        } else {
            Logger.info("Open {} to sign in", authorizeUrl);
        }
        OidcRequestParams params;
        try {
            params = redirect.timeout() == null
                    ? resolver.getResult().get()
                    : resolver.getResult().get(redirect.timeout().toMillis(), TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            return new TokenData("Response from the IDP timed out.");
        } catch (CancellationException e) {
            throw new InterruptedException("Login canceled");
        } catch (ExecutionException e) {
            return new TokenData(String.valueOf(e.getCause()));
        }
        // The callback keeps the error in issuer, the code in clientId and the state in nonce.
        if (params.getIssuer() != null) {
            return new TokenData(params.getIssuer());
        }
        if (!state.equals(params.getNonce())) {
            return new TokenData("The login answer does not belong to this login");
        }
        TokenData tokens = provider.exchangeCode(context.getClientId2(), params.getClientId(), redirect.redirectUrl(),
                pkce.getCodeVerifier(), config.getTokenEndpoint());
        if (!tokens.hasAccountId()) {
            redirect.succeeded();
        }
        return tokens;
    }

    public void cancel() {
        resolver.getResult().cancel(true);
    }

    @Override
    public void close() {
        Thread stopper = new Thread(() -> {
            try {
                Thread.sleep(redirect.linger().toMillis());
                server.stop();
            } catch (Exception e) {
                Logger.warn(e, "Could not stop the login listener");
            }
        }, "LoginListenerStop");
        stopper.setDaemon(true);
        stopper.start();
    }
}
