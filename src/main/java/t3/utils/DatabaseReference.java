package t3.utils;

/**
 * A database or collection name offered by the shell's completion, with its kind (e.g.
 * "database-name").
 */
public class DatabaseReference
{
	private final String name;
	private final String kind;

	public DatabaseReference(String name, String kind)
	{
		this.name = name;
		this.kind = kind;
	}

	public String getName()
	{
		return name;
	}

	public String getKind()
	{
		return kind;
	}
}
