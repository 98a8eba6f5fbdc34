package app.utils.connman;

/**
 * Where the SQL editor was opened from, for the usage statistics.
 */
public enum EditorOrigin {
	/** Anywhere but the explorer's SQL connections. */
	OTHER,
	/** The SQL connections in the My Resources explorer. */
	MY_RESOURCES
}
