package app.utils.docsview;

/**
 * Weight of a progress message: NORMAL lines are shown, WARNING lines are shown marked, NOLOG
 * lines update the status without going to the log.
 */
public enum MessageLevel {
    NORMAL,
    WARNING,
    NOLOG
}
