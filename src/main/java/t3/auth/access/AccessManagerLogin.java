/*
 * Implements AuthService by running AccessManagerClient's browser login. On completion it stores
 * the result in SessionManager and the TokenStore, then completes its own future with null.
 */
package t3.auth.access;

import java.util.concurrent.CompletableFuture;

import t3.auth.AccessManagerClient;
import t3.auth.AuthService;
import t3.auth.SessionManager;
import t3.common.auth.LoginFlow;
import t3.common.oidc.AuthResult;

public class AccessManagerLogin implements AuthService {

    private final AccessManagerClient client;

    public AccessManagerLogin() {
        this.client = new AccessManagerClient();
    }

    @Override
    public CompletableFuture loginAsync(LoginFlow loginFlow) {
        CompletableFuture future = client.beginLogin();

        // Cancelling the returned future cancels the login future, which interrupts the login thread.
        var result = new CompletableFuture();
        future.thenAccept(r -> {
            // The result is adopted before it is saved, so the session already holds it even when
            // saveCredentials throws; that throw fails this stage, and the exceptionally handler
            // fails the returned future with the wrapping CompletionException.
            SessionManager.getInstance().setCredentials((AuthResult) r);
            SessionManager.getInstance().saveCredentials();
            result.complete(null);
        }).exceptionally(e -> {
            result.completeExceptionally((Throwable) e);
                return null;
        });

        result.whenComplete((t, e) -> {
            if (result.isCancelled()) {
                future.cancel(true);
            }
        });
        return result;
    }

    @Override
    public void logUserOut() {

    }
}
