/*
 * Talks to the access manager over HTTP for three calls: a health check, a browser login started
 * on a daemon LoginThread, and the signed-in user's project list. Endpoint URIs come from the
 * shared EndpointConfig and the bearer token from SessionManager. Each request builds a fresh
 * RestClient from the shared ConnectionConfig.
 */
package t3.auth;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.model.GraphNode;

import t3.auth.access.EndpointConfig;
import t3.auth.access.LoginRedirectConfig;
import t3.auth.access.LoginRequest;
import t3.auth.access.LoginThread;
import t3.common.net.config.ConnectionConfig;
import t3.common.oidc.AuthResult;
import t3.common.oidc.StageNode;
import t3.common.rest.RestClient;
import t3.common.rest.RestResponse;

/**
 * Connects to Access Manager via HTTP
 */
public class AccessManagerClient {

    private final EndpointConfig endpointConfig;
    private final StageNode httpConfig;
    private final ConnectionConfig client;

    public AccessManagerClient() {
        client = ConnectionConfig.getInstance();
        httpConfig = new StageNode();
        endpointConfig = EndpointConfig.getInstance();
        if (!endpointConfig.applyEndpoint()) {
            // the result is not used; the call sets up the base URI when the endpoint is valid
        }
    }

    public boolean isHealthy() {
        try {
            // Any failure, including a base URI that was never resolved, is logged and reported as
            // unhealthy; only status 200 counts as healthy.
            return getHttpClient().get(endpointConfig.getHealthCheckUri()).execute().getStatusCode() == 200;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Starts the browser login on a background thread.
     */
    public CompletableFuture beginLogin() {
        // Completes normally with the AuthResult that LoginThread produces, including error
        // results; it fails exceptionally only when the setup below throws.
        CompletableFuture future = new CompletableFuture<AuthResult>();
        try {
            LoginRequest request = new LoginRequest();
            request.setRealmUrl(endpointConfig.getRealmUrl());

            LoginRedirectConfig redirectConfig = LoginRedirectConfig.getInstance();
            redirectConfig.setLoginSucceeded(request.isRefresh());

            LoginThread loginThread = new LoginThread(future, request, redirectConfig, httpConfig);
            // Turns a cancellation of the future into an interrupt of the login thread, which
            // LoginThread then reports as a canceled result.
            future.whenComplete((result, throwable) -> {
                if (future.isCancelled()) {
                    loginThread.interrupt();
                }
            });
            // start() returns immediately; the login runs on the new thread
            loginThread.start();
        } catch (Exception e) {
            Logger.error(e);
            future.completeExceptionally(e);
        }

        return future;
    }

    public List<GraphNode> getProjects() {
        SessionManager sm = SessionManager.getInstance();
        // Callers must be signed in: without usable credentials this throws instead of returning
        // an empty list.
        if (sm.isLoggedOut()) {
            throw new RuntimeException("Not authenticated");
        }
        String token = sm.getCredentials().getAccessToken();
        List<GraphNode> projects = null;
        try {
            RestResponse response = getHttpClient().get(endpointConfig.getUserProjectsUri())
                    .bearerToken(token)
                    .execute();
            // Callers see three outcomes: null for any non-200 status, an empty list when the
            // request or parsing throws, and the parsed list otherwise.
            if (response.getStatusCode() != 200) {
                return null;
            }
            ObjectMapper mapper = new ObjectMapper();
            projects = mapper.readValue(response.getBody(), new ProjectListReference(this));
        } catch (Exception e) {
            Logger.error(e);
            return new ArrayList<>();
        }
        return projects;
    }

    private RestClient getHttpClient() {
        return RestClient.create(client);
    }
}
