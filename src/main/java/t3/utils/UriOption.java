package t3.utils;

/**
 * An option of a MongoDB connection string, written as name=value in its query part.
 */
public class UriOption
{
	private final String name;
	private final String value;

	public UriOption(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return name + "=" + value;
	}
}
