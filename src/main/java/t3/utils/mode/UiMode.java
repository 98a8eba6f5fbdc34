package t3.utils.mode;

/**
 * A mode the window is put in for a while, during which that mode drives the trees (a feature
 * tour opening nodes to show them, for one); the trees must not reopen nodes on their own
 * meanwhile. At most one mode is active.
 */
public enum UiMode {
    FEATURE_TOUR;

    private static volatile UiMode current;

    /** The active mode, or null when none is. */
    public static UiMode current() {
        return current;
    }

    public static void enter(UiMode mode) {
        current = mode;
    }

    /** Ends the mode, if it is the active one. */
    public static void leave(UiMode mode) {
        if (current == mode) {
            current = null;
        }
    }
}
