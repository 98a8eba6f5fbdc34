package t3.common.oidc;

/**
 * A callable which just can throw any checked exception
 */

@FunctionalInterface
public interface UnsafeCallable {
    Object runUnsafe() throws Exception;

    /**
     * Runs the callable, rethrowing any exception wrapped in a RuntimeException.
     */
    static Object runUnchecked(UnsafeCallable callable) {
        try {
            return callable.runUnsafe();
        } catch (Exception e) {
            // Checked and unchecked exceptions are both wrapped, so the caller always gets a
            // RuntimeException with the original as its cause.
            throw new RuntimeException(e);
        }
    }
    }
