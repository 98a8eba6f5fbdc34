package t3.utils;

/**
 * The entries of the global toolbar: the label under the icon and the tooltip.
 */
public enum ToolBarTarget implements MenuTarget
{
	CONNECT("Connect", "Connect to a MongoDB server"),
	COLLECTION("Collection", "Open the selected collection"),
	INTELLISHELL("IntelliShell", "Open IntelliShell on the selected database"),
	SQL("SQL", "Query the selected collection with SQL"),
	AGGREGATE("Aggregate", "Build an aggregation pipeline for the selected collection"),
	IMPORT("Import", "Import data into MongoDB"),
	EXPORT("Export", "Export data from MongoDB"),
	SQLMIGRATION("SQL Migration", "Migrate data between SQL databases and MongoDB"),
	SCHEMA("Schema", "Analyse the schema of the selected collection"),
	RESCHEMA("Reschema", "Restructure documents of the selected collection"),
	COMPARE("Compare", "Compare and synchronise two collections"),
	USERS("Users", "Manage the users of the selected database"),
	ROLES("Roles", "Manage the roles of the selected database"),
	QUERY_PROFILER("Profiler", "Profile the queries of the selected database"),
	TASKS("Tasks", "Schedule and run saved tasks"),
	DATAMASKING("Data Masking", "Mask sensitive fields of the selected collection"),
	FEEDBACK("Feedback", "Send us feedback"),
	WANT_MORE("Want more?", "See what the other editions offer");

	private final String name;
	private final String toolTipText;

	ToolBarTarget(String name, String toolTipText)
	{
		this.name = name;
		this.toolTipText = toolTipText;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getToolTipText()
	{
		return toolTipText;
	}

	/** The entry's stable identifier for usage statistics. */
	@Override
	public String getId()
	{
		return name();
	}
}
