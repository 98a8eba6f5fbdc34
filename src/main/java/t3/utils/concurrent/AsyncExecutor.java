package t3.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import t3.utils.NamedThread;

/**
 * Runs submitted tasks one after another on a single background daemon thread, so writes of one
 * owner keep their order without blocking the caller. The thread is created on the first submit.
 */
public class AsyncExecutor
{
	private ExecutorService executor;

	public synchronized Future<?> submit(Runnable task)
	{
		if (executor == null)
		{
			executor = Executors.newSingleThreadExecutor(NamedThread.factory("AsyncExecutor"));
		}
		return executor.submit(task);
	}
}
