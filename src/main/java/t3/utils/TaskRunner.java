package t3.utils;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * Runs background work on named threads and hands results on.
 */
public final class TaskRunner
{
	private TaskRunner()
	{
	}

	/**
	 * Work with the name its thread gets.
	 */
	public static final class NamedTask<T>
	{
		private final Callable<T> work;
		private final String name;

		private NamedTask(Callable<T> work, String name)
		{
			this.work = work;
			this.name = name;
		}

		public String getName()
		{
			return name;
		}
	}

	public static <T> NamedTask<T> withName(Callable<T> work, String name)
	{
		return new NamedTask<>(work, name);
	}

	/**
	 * Runs the task on its own thread and gives its result to the consumer; when the task fails
	 * the error is logged and the consumer is not called.
	 */
	public static <T> void submit(NamedTask<T> task, Consumer<? super T> onResult)
	{
		new NamedThread(() -> {
			T result;
			try
			{
				result = task.work.call();
			}
			catch (Exception e)
			{
				Logger.error(e, "Task {0} failed", task.name);
				return;
			}
			onResult.accept(result);
		}, task.name).start();
	}

	/**
	 * Gives the future's value to the consumer once it succeeds; a failure is logged.
	 */
	public static <T> void onSuccess(ListenableFuture<T> future, Consumer<? super T> onSuccess)
	{
		FutureUtils.addCallback(future, onSuccess, error -> Logger.error(error, "Background task failed"));
	}
}
