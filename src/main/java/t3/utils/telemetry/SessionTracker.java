package t3.utils.telemetry;

import java.time.Duration;
import java.time.Instant;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.utils.LicenseChecker;

/**
 * Marks the start and the end of a usage session in the log, under an id of its own, so the usage
 * events logged in between can be told apart from those of other sessions.
 */
public enum SessionTracker {
    INSTANCE;

    private volatile String sessionId;
    private volatile Instant started;

    /** Starts the session; its end is logged by a shutdown action. Repeated calls do nothing. */
    public synchronized void initialize() {
        if (sessionId != null) {
            return;
        }
        sessionId = UUID.randomUUID().toString();
        started = Instant.now();
        Logger.info("Usage session {0} started", sessionId);
        LicenseChecker.addShutdownAction(() -> Logger.info("Usage session {0} ended after {1}", sessionId,
                Duration.between(started, Instant.now())));
    }
}
