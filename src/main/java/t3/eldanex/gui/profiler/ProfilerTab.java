package t3.eldanex.gui.profiler;

/**
 * The kind of tab the query profiler opens: its title and the key that tells its tabs apart, one
 * per connection and database.
 */
public final class ProfilerTab {

	public static final String TITLE = "Query Profiler";

	private ProfilerTab() {
	}

	/** The tab title for the database, e.g. "Query Profiler: shop". */
	public static String title(String database) {
		return TITLE + ": " + database;
	}

	/** The key of the profiler tab of the database on the connection. */
	public static String key(String connectionName, String database) {
		return "profiler/" + connectionName + "/" + database;
	}
}
