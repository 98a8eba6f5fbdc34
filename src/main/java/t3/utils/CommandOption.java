package t3.utils;

/**
 * A command line option of a tool, e.g. --db with the value "test"; a flag has no value.
 */
public class CommandOption
{
	private final String name;
	private final String value;

	public CommandOption(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	/** The value; null for a flag. */
	public String getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return value == null ? name : name + " " + value;
	}
}
