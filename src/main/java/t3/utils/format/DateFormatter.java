package t3.utils.format;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Dates as the index manager shows them, in the local time zone: "yyyy-MM-dd", with the time
 * "yyyy-MM-dd HH:mm:ss". {@link t3.utils.time.TimeFormatter#parse(String)} reads both back.
 */
public final class DateFormatter
{
	public static final String DATE_PATTERN = "yyyy-MM-dd";
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private DateFormatter()
	{
	}

	public static String format(Date date, boolean withTime)
	{
		if (date == null)
		{
			return "";
		}
		return DateTimeFormatter.ofPattern(withTime ? DATE_TIME_PATTERN : DATE_PATTERN)
				.withZone(ZoneId.systemDefault()).format(date.toInstant());
	}
}
