package t3.utils.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t3.utils.NamedThread;

/**
 * The application's shared thread pools. Their threads are daemons, so they do not keep the
 * application running after its window closed.
 */
public final class ExecutorHolder
{
	/** Runs queries and other user-started work; grows with demand. */
	public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(NamedThread.factory("worker"));

	/** Same as {@link #EXECUTOR}. */
	public static final ExecutorService executor = EXECUTOR;

	/** Runs import, export and other transfer tasks; same pool as {@link #EXECUTOR}. */
	public static final ExecutorService taskExecutor = EXECUTOR;

	/** Runs the writing side of exports, so it does not wait behind the tasks feeding it. */
	public static final ExecutorService exportExecutor = Executors.newCachedThreadPool(NamedThread.factory("export"));

	/** Runs copies of collections and views between connections. */
	public static final ExecutorService copyExecutor = Executors.newCachedThreadPool(NamedThread.factory("copy"));

	/** Runs maintenance one job after another, such as migrating stored data. */
	public static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(NamedThread.factory("background"));

	private ExecutorHolder()
	{
	}
}
