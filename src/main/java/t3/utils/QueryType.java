package t3.utils;

/**
 * The kinds of saved queries, with the words the query manager uses for them.
 */
public enum QueryType
{
	FIND_QUERY("Query", "query", "queries"),
	AGGREGATION_QUERY("Aggregation Query", "aggregation query", "aggregation queries"),
	SQL_QUERY("SQL Query", "SQL query", "SQL queries"),
	SCRIPT("Script", "script", "scripts");

	private final String label;
	private final String displayName;
	private final String pluralName;

	QueryType(String label, String displayName, String pluralName)
	{
		this.label = label;
		this.displayName = displayName;
		this.pluralName = pluralName;
	}

	/** For menu items, e.g. "Edit Query". */
	public String getLabel()
	{
		return label;
	}

	/** Within sentences. */
	public String getDisplayName()
	{
		return displayName;
	}

	public String getPluralName()
	{
		return pluralName;
	}
}
