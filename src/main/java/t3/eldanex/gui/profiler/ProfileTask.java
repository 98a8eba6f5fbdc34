package t3.eldanex.gui.profiler;

import java.util.concurrent.CompletableFuture;

import t3.utils.NamedThread;

/**
 * The Class ProfileTask.
 */
public class ProfileTask {
	
	private final CompletableFuture future;
	
	private NamedThread worker;

	/**
	 * Instantiates a new profile task.
	 *
	 * @param future the future
	 */
	public ProfileTask(CompletableFuture future) {
		this.future = future;
	}
	
	/**
	 * Instantiates a new profile task.
	 *
	 * @param future the future
	 * @param worker the worker
	 */
	public ProfileTask(CompletableFuture future, NamedThread worker) {
		this.future = future;
		this.worker = worker;
	}

	/**
	 * Cancel.
	 */
	public void cancel() {
		if (null != worker) {
			worker.interrupt();
		}
	}

	/**
	 * Gets the future.
	 *
	 * @return the future
	 */
	public CompletableFuture getFuture() {
		return future;
	}

	/**
	 * Checks if is finished.
	 *
	 * @return true, if is finished
	 */
	public boolean isFinished() {
		// A task without a worker counts as finished, so it is never cancelled.
		return null == worker || future.isDone();
	}
	
}
