/*
 * Runs one blocking OIDC browser login on a named daemon thread and reports the outcome through
 * the CompletableFuture it was given. Success, failure and cancellation each complete that future
 * normally with an AuthResult. Callers therefore tell errors apart by inspecting the result, not
 * by exceptional completion.
 */
package t3.auth.access;

import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import t3.common.oidc.AuthResult;
import t3.common.auth.oidc.OidcFlow;
import t3.common.oidc.StageNode;
import t3.common.auth.device.TokenData;

public class LoginThread extends Thread {
    private final CompletableFuture future;
    private final LoginRequest request;
    private final LoginRedirectConfig config;
    private final StageNode httpConfig;
    private OidcFlow loginFlow;

    public LoginThread(CompletableFuture future, LoginRequest loginRequest, LoginRedirectConfig redirectConfig, StageNode node) {
        super("App::" + LoginThread.class.getSimpleName());
        // A daemon thread does not keep the JVM running if a login is still waiting at exit.
        super.setDaemon(true);
        this.future = future;
        this.request = loginRequest;
        this.config = redirectConfig;
        this.httpConfig = node;
    }

    @Override
    public void run() {
        try {
            // Covers an interrupt that arrives after start but before the flow is created, so no
            // browser login is opened once cancelled.
            if (Thread.currentThread().isInterrupted()) {
                future.complete(new AuthResult("Canceled by user."));
                return;
            }
            loginFlow = new OidcFlow(httpConfig, config);
            TokenData tokenData = loginFlow.authenticate(request);
            if (tokenData.hasAccountId()) {
                future.complete(new AuthResult(tokenData.getAccountId()));
            } else {
                AuthResult authResult = new AuthResult(
                        tokenData.getIdToken(),
                        tokenData.getAccessToken(),
                        tokenData.getRefreshToken(),
                        tokenData.getExpiresIn());

                future.complete(authResult);
            }
            loginFlow.close();
        } catch (InterruptedException e) {
            if (loginFlow != null) {
                loginFlow.cancel();
            }
            // If the future was already cancelled, this complete call has no effect.
            future.complete(new AuthResult("Canceled by user."));
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Logger.error(e);
            if (loginFlow != null) {
                loginFlow.close();
            }
            future.complete(new AuthResult(e.getMessage()));
        }
    }
}
