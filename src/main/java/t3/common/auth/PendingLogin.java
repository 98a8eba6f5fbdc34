package t3.common.auth;

import java.util.concurrent.CompletableFuture;

/**
 * A login code the user pasted, waiting to be exchanged for a session. Whoever exchanges it
 * completes or fails it, which tells the paste dialog whether to close.
 */
public final class PendingLogin {
    private final String code;
    private final CompletableFuture<Void> result = new CompletableFuture<>();

    PendingLogin(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void complete(Void value) {
        result.complete(value);
    }

    public void fail(Exception error) {
        result.completeExceptionally(error);
    }

    CompletableFuture<Void> getResult() {
        return result;
    }
}
