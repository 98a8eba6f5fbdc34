package t3.common.auth;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * A browser sign-in in progress. When the browser cannot reach the program's loopback address, the
 * login page shows a code instead, which the user pastes into the program; begin hands that code
 * to whoever listens (the browser login) and reports how the exchange went.
 */
public class LoginFlow {
    private volatile Consumer<PendingLogin> callback;

    public void setCallback(Consumer<PendingLogin> callback) {
        this.callback = callback;
    }

    public CompletableFuture<Void> begin(String code) {
        PendingLogin pending = new PendingLogin(code);
        Consumer<PendingLogin> listener = callback;
        if (listener == null) {
            pending.fail(new IllegalStateException("No sign-in is in progress"));
        } else {
            listener.accept(pending);
        }
        return pending.getResult();
    }
}
