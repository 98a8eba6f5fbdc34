package t3.utils.misc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t3.utils.NamedThread;

/**
 * Runs short background work, such as reading a collection's keys from the server, off the UI
 * thread. The threads are daemons and log what they throw, so a failed fetch never stops the
 * program or goes unseen.
 */
public final class AsyncUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(NamedThread.factory("Async"));

    private AsyncUtils() {
    }

    public static void runAsync(Runnable task) {
        EXECUTOR.execute(task);
    }
}
