package t3.utils.install4j;

import java.util.function.Consumer;

/**
 * What to do when an installer application ends: with its exit code, or when it was cancelled.
 */
public final class Callback {
    private final Consumer<Integer> finished;
    private final Runnable cancelled;

    public Callback(Consumer<Integer> finished, Runnable cancelled) {
        this.finished = finished;
        this.cancelled = cancelled;
    }

    public void finished(int exitCode) {
        finished.accept(exitCode);
    }

    public void cancelled() {
        cancelled.run();
    }
}
