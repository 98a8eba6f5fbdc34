package t3.utils;

import org.pmw.tinylog.Logger;

/**
 * Start-up of error handling: an exception no code caught, on any thread, is written to the log
 * instead of only to standard error.
 */
public final class HandlerTask
{
	private HandlerTask()
	{
	}

	public static void initialize()
	{
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
			Logger.error(error, "Uncaught exception in thread {0}", thread.getName());
			if (previous != null)
			{
				previous.uncaughtException(thread, error);
			}
		});
	}
}
