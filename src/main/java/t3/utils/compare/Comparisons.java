package t3.utils.compare;

import java.time.Instant;

/**
 * Orderings for table columns whose values may be missing.
 */
public final class Comparisons {

    private Comparisons() {
    }

    /** Earlier first; a missing (null) time sorts before any time. */
    public static int compare(Instant a, Instant b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return a.compareTo(b);
    }
}
