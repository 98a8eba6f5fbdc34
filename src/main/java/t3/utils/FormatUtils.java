package t3.utils;

/**
 * Sizes for messages; see {@link BinaryTypeNames#formatSize(long)}.
 */
public final class FormatUtils
{
	private FormatUtils()
	{
	}

	public static String formatSize(long bytes)
	{
		return BinaryTypeNames.formatSize(bytes);
	}
}
