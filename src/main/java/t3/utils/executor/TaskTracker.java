package t3.utils.executor;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

import app.utils.docsview.TaskHandle;
import app.utils.docsview.TaskHandle2;

/**
 * Remembers which future runs the request a {@link TaskHandle} names, so views can ask whether their
 * request has finished and the application can stop every request still running when it closes.
 * Finished entries are dropped as new ones come in, so the map holds only running work.
 */
public final class TaskTracker {

	/** The future of a request and the task it runs, which may be stopped on its own. */
	private record Entry(Future<?> future, Object task) {
	}

	private static final Map<TaskHandle, Entry> TASKS = new ConcurrentHashMap<>();

	private TaskTracker() {
	}

	/**
	 * Records the future running the request of handle. The task may be null; when it can be
	 * aborted, shutdownAll aborts it as well as cancelling its future.
	 */
	public static void track(TaskHandle handle, Future<?> future, Object task) {
		TASKS.values().removeIf(e -> e.future().isDone());
		TASKS.put(handle, new Entry(future, task));
	}

	/** Records one future for several handles, e.g. both passes of a copy through a temp collection. */
	public static void track(Collection<TaskHandle> handles, Future<?> future, Object task) {
		for (TaskHandle handle : handles) {
			track(handle, future, task);
		}
	}

	/**
	 * True when the request of handle has finished, failed or was cancelled. A handle never
	 * tracked, or dropped after finishing, counts as done.
	 */
	public static boolean isDone(TaskHandle handle) {
		Entry entry = handle == null ? null : TASKS.get(handle);
		return entry == null || entry.future().isDone();
	}

	/** Stops every request still running: aborts its task where it can be aborted and cancels its future. */
	public static void shutdownAll() {
		for (Entry entry : TASKS.values()) {
			if (entry.future().isDone()) {
				continue;
			}
			try {
				if (entry.task() instanceof TaskHandle2) {
					((TaskHandle2) entry.task()).abort();
				}
			} catch (RuntimeException e) {
				Logger.warn(e, "Aborting a task on shutdown failed");
			}
			entry.future().cancel(true);
		}
		TASKS.clear();
	}
}
