package t3.utils.swt;

import java.util.concurrent.Callable;

/**
 * Turns actions that may throw checked exceptions into plain runnables.
 */
public final class Runnables {

    private Runnables() {
    }

    /** A runnable that calls the action and passes any checked failure on unchecked. */
    public static Runnable wrap(Callable<?> action) {
        return () -> {
            try {
                action.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }
}
