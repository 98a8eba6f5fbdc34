package t3.utils.session;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;

/**
 * Runs the update check in the background: shortly after start-up, then once a day while the
 * application runs. A failing check is logged and the next one still runs.
 */
public final class UpdateScheduler {

    public static final UpdateScheduler instance = new UpdateScheduler();

    static final long FIRST_DELAY_SECONDS = 30;
    static final long PERIOD_HOURS = 24;

    private ScheduledExecutorService executor;

    private UpdateScheduler() {
    }

    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(NamedThread.factory("UpdateScheduler"));
        }
    }

    public synchronized void schedule(Runnable check) {
        if (executor == null) {
            throw new IllegalStateException("The update scheduler has not been started");
        }
        executor.scheduleAtFixedRate(() -> {
            try {
                check.run();
            } catch (RuntimeException e) {
                Logger.warn(e, "Update check failed");
            }
        }, FIRST_DELAY_SECONDS, TimeUnit.HOURS.toSeconds(PERIOD_HOURS), TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
