package t3.utils;

/**
 * Same as {@link ExecutableFinder}, for the shell.
 */
public final class PathSearch
{
	private PathSearch()
	{
	}

	public static String find(String name)
	{
		return ExecutableFinder.findOnPath(name);
	}
}
