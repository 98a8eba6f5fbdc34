package t3.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.pmw.tinylog.Logger;

/**
 * A daemon thread with a name, so background work shows up recognisably in thread dumps and
 * never keeps the application alive after the main window closes. Uncaught exceptions are logged
 * instead of being printed to stderr.
 */
public class NamedThread extends Thread
{
	public NamedThread(Runnable task, String name)
	{
		super(task, name);
		setDaemon(true);
		setUncaughtExceptionHandler((thread, e) -> Logger.error(e, "Uncaught exception in thread {0}", thread.getName()));
	}

	/**
	 * A thread factory for executors whose threads are named after the pool and numbered in order
	 * of creation: "name-1", "name-2", ...
	 */
	public static ThreadFactory factory(String name)
	{
		AtomicInteger counter = new AtomicInteger();
		return task -> new NamedThread(task, name + "-" + counter.incrementAndGet());
	}

	/** Same as {@link #factory(String)}. */
	public static ThreadFactory create(String name)
	{
		return factory(name);
	}

	/** Same as {@link #factory(String)}. */
	public static ThreadFactory threadFactory(String name)
	{
		return factory(name);
	}
}
