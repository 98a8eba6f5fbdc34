package t3.utils;

/**
 * The operating system; see {@link Platform}.
 */
public final class OsInfo
{
	private OsInfo()
	{
	}

	public static boolean isLinux()
	{
		return Platform.isLinux();
	}

	public static boolean isWindows()
	{
		return Platform.isWindows();
	}
}
