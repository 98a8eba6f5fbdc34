package t3.utils.format;

import java.time.format.DateTimeFormatter;

/**
 * Date formats of the result summaries.
 */
public final class DateFormats
{
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private DateFormats()
	{
	}

	/** Date and time to the second, e.g. 2024-05-17 14:03:59. */
	public static DateTimeFormatter dateTimeFormat()
	{
		return DATE_TIME;
	}
}
