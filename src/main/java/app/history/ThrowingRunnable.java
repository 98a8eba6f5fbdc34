/*
 * Adapts a task that throws checked exceptions into a Runnable that rethrows them wrapped in a
 * RuntimeException.
 */
package app.history;

@FunctionalInterface
public interface ThrowingRunnable {
    void run() throws Exception;

    static Runnable toRunnable(ThrowingRunnable task) {
        return () -> {
            try {
                task.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }
}
