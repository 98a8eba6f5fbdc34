package t3.utils;

/**
 * The kinds of script views files can be opened in.
 */
public enum ViewType
{
	INTELLISHELL("IntelliShell"),
	SQL_QUERY("SQL Query");

	private final String name;

	ViewType(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
