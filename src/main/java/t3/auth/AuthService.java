package t3.auth;

import java.util.concurrent.CompletableFuture;

import t3.common.auth.LoginFlow;

/**
 * Login and logout operations for an authentication backend.
 */
public interface AuthService {

    /**
     * Begins browser login.
     * The returned CompletableFuture completes when the login has finished,
     * or exceptionally if it failed.
     */
    CompletableFuture loginAsync(LoginFlow loginFlow) throws Exception;

    void logUserOut();
}
