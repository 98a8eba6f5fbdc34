package t3.history.async;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import t3.utils.executor.ExecutorHolder;

/**
 * Lets a chain of asynchronous steps (capture, then write, then merge) be written as plain
 * sequential code: the whole chain runs off the UI thread and each step waits for the previous one.
 */
public final class Promises {

	private Promises() {
	}

	/**
	 * Runs the work on the shared worker pool; its value or failure arrives through the returned future.
	 */
	public static <T> CompletableFuture<T> run(Supplier<T> work) {
		return CompletableFuture.supplyAsync(work, ExecutorHolder.executor);
	}

	/**
	 * Waits for a step started inside {@link #run(Supplier)} and hands back its value. A failure of the
	 * step is thrown on as a {@link java.util.concurrent.CompletionException}, so it ends the enclosing
	 * chain with the step's cause.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T wrap(CompletableFuture<?> step) {
		return (T) step.join();
	}
}
