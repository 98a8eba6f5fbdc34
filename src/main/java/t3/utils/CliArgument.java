package t3.utils;

/**
 * A command line argument of the shell; see {@link CommandOption}.
 */
public class CliArgument extends CommandOption
{
	/** A flag such as --norc. */
	public CliArgument(String name)
	{
		super(name, null);
	}

	public CliArgument(String name, String value)
	{
		super(name, value);
	}
}
