package t3.utils;

/**
 * The directions of SQL migration, as the tool bar offers them.
 */
public enum MigrationType implements MenuTarget
{
	SQLTOMONGO("SQL to MongoDB Migration", "Import tables of a SQL database into MongoDB collections"),
	MONGOTOSQL("MongoDB to SQL Migration", "Export MongoDB collections into tables of a SQL database");

	private final String name;
	private final String toolTipText;

	MigrationType(String name, String toolTipText)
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

	@Override
	public String getId()
	{
		return name();
	}
}
