package app.task.ui;

/**
 * What a kind of task does with data, which decides whether it may run against a read-only
 * connection and whether it needs the _id field in its results.
 */
public enum TaskOption {
    /** Neither reads nor writes collection data on its own. */
    DEFAULT,
    /** Writes data into a database. */
    IMPORTS_DATA,
    /** Reads data out of a database. */
    EXPORTS_DATA,
    /** Works even when the query projects the _id field out. */
    IGNORES_ID_PROJECTED_OUT
}
