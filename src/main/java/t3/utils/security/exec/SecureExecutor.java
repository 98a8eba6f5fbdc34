package t3.utils.security.exec;

import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;

/**
 * Runs housekeeping work in the background on a daemon thread, so it never keeps the program
 * from exiting; a failure is logged rather than lost.
 */
public final class SecureExecutor {

    private SecureExecutor() {
    }

    public static void execute(Runnable task) {
        NamedThread thread = new NamedThread(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Background task failed");
            }
        }, "SecureExecutor");
        thread.setDaemon(true);
        thread.start();
    }
}
