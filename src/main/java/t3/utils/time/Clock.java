package t3.utils.time;

import java.time.Instant;

/**
 * The time licence decisions are taken at: the system clock.
 */
public final class Clock {

    private Clock() {
    }

    public static Instant now() {
        return Instant.now();
    }
}
