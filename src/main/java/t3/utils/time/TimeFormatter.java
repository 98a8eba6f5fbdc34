package t3.utils.time;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import t3.utils.format.DateFormatter;

/**
 * Points in time as the resource views show them, in the local time zone, and back.
 */
public final class TimeFormatter
{
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern(DateFormatter.DATE_TIME_PATTERN);
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern(DateFormatter.DATE_PATTERN);

	private TimeFormatter()
	{
	}

	/** E.g. 2024-05-17 14:03:59; null gives an empty text. */
	public static String format(Instant instant)
	{
		return instant == null ? "" : DATE_TIME.withZone(ZoneId.systemDefault()).format(instant);
	}

	public static String format(Date date)
	{
		return date == null ? "" : format(date.toInstant());
	}

	/**
	 * Reads a text written by {@link #format(Instant)} or {@link DateFormatter}; null when the
	 * text is neither.
	 */
	public static Instant parse(String text)
	{
		if (StringUtils.isBlank(text))
		{
			return null;
		}
		String trimmed = text.trim();
		try
		{
			return LocalDateTime.parse(trimmed, DATE_TIME).atZone(ZoneId.systemDefault()).toInstant();
		}
		catch (DateTimeParseException e)
		{
			try
			{
				return LocalDate.parse(trimmed, DATE).atStartOfDay(ZoneId.systemDefault()).toInstant();
			}
			catch (DateTimeParseException e2)
			{
				return null;
			}
		}
	}

	/** Whole days from the date until now. */
	public static long daysSince(Date date)
	{
		return Duration.between(date.toInstant(), Instant.now()).toDays();
	}

	/**
	 * The time zone of a setting: a zone id such as "Europe/Berlin" or "UTC"; "local" or an
	 * unknown id gives the system's zone.
	 */
	public static ZoneId toZoneId(String zone)
	{
		if (StringUtils.isBlank(zone) || "local".equalsIgnoreCase(zone))
		{
			return ZoneId.systemDefault();
		}
		try
		{
			return ZoneId.of(zone);
		}
		catch (Exception e)
		{
			return ZoneId.systemDefault();
		}
	}
}
