package t3.utils.format;

import java.time.Duration;

/**
 * Durations as the result summaries show them: "1h 2m 3s", "2m 3s", "1.25s" below a minute.
 */
public final class TimeFormatter
{
	private TimeFormatter()
	{
	}

	public static String format(Duration duration)
	{
		if (duration == null)
		{
			return "";
		}
		long seconds = duration.getSeconds();
		if (seconds < 60)
		{
			return String.format(java.util.Locale.ROOT, "%.2fs", duration.toMillis() / 1000.0);
		}
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long rest = seconds % 60;
		return hours > 0 ? hours + "h " + minutes + "m " + rest + "s" : minutes + "m " + rest + "s";
	}
}
