package t3.utils.concurrent;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.pmw.tinylog.Logger;

import t3.utils.executor.ExecutorHolder;

/**
 * Stops the application's shared thread pools on exit, after the connections are closed, so no
 * background work keeps running against closed connections.
 */
public final class SharedExecutors {

    private SharedExecutors() {
    }

    /** Stops the shared pools; work still queued is dropped and running work is interrupted. */
    public static void shutdownAll() {
        for (ExecutorService pool : List.of(ExecutorHolder.EXECUTOR, ExecutorHolder.BACKGROUND)) {
            List<Runnable> dropped = pool.shutdownNow();
            if (!dropped.isEmpty()) {
                Logger.debug("Dropped {} queued background tasks on exit", dropped.size());
            }
        }
    }
}
