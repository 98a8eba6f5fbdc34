package t3.background;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;

/**
 * The low-priority background thread of the application, started once the main window is up
 * and stopped by a shutdown action, so background maintenance never competes with the start-up
 * or runs after the window is gone.
 */
public final class IdleTaskRunner {

    public static final IdleTaskRunner runner = new IdleTaskRunner();

    private ExecutorService executor;

    private IdleTaskRunner() {
    }

    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new NamedThread(r, "IdleTaskRunner");
                thread.setDaemon(true);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            });
        }
    }

    /** Stops the thread; work still queued is dropped, work running gets a second to finish. */
    public synchronized void stop() {
        if (executor == null) {
            return;
        }
        executor.shutdownNow();
        try {
            if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                Logger.warn("The idle task runner did not stop in time");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        executor = null;
    }
}
