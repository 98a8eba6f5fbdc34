package app.utils.docsview;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

/**
 * Ties a running background operation to the view that started it: the view is told the
 * operation started, and while it runs the view can stop it through its handle (cancel).
 * Finished operations are forgotten the next time the registry is touched.
 */
public final class TaskMonitor {

    private static final Map<TaskHandle, Running> RUNNING = new ConcurrentHashMap<>();

    private TaskMonitor() {
    }

    private static final class Running {
        final TaskHandle2 task;
        final Future<?> future;

        Running(TaskHandle2 task, Future<?> future) {
            this.task = task;
            this.future = future;
        }
    }

    public static void attach(UiCallbacks callbacks, TaskHandle2 task, Future<?> future, TaskHandle handle) {
        register(task, future, handle);
        if (callbacks != null)
            callbacks.asyncExecOnUiThread(() -> callbacks.onStarted(handle));
    }

    public static void attach(TaskContext context, TaskHandle2 task, Future<?> future, TaskHandle handle) {
        register(task, future, handle);
        if (context != null)
            context.attach(handle);
    }

    /**
     * Views that only need the operation to be stoppable (for example the compare view, which
     * shows its own progress).
     */
    public static void attach(Object owner, TaskHandle2 task, Future<?> future, TaskHandle handle) {
        register(task, future, handle);
    }

    public static void monitor(UiCallbacks callbacks, TaskHandle2 task, Future<?> future, TaskHandle handle) {
        attach(callbacks, task, future, handle);
    }

    public static void monitor(TaskContext context, TaskHandle2 task, Future<?> future, TaskHandle handle) {
        attach(context, task, future, handle);
    }

    /** True while the operation of the handle has not finished. */
    public static boolean isRunning(TaskHandle handle) {
        purge();
        return handle != null && RUNNING.containsKey(handle);
    }

    /**
     * Stops the operation of the handle: the task is asked to abort (a reader stops between
     * documents) and its thread is interrupted. False when nothing runs under the handle.
     */
    public static boolean cancel(TaskHandle handle) {
        if (handle == null)
            return false;
        Running r = RUNNING.remove(handle);
        if (r == null || r.future.isDone())
            return false;
        Logger.debug("cancelling " + handle);
        if (r.task != null)
            r.task.abort();
        r.future.cancel(true);
        return true;
    }

    private static void register(TaskHandle2 task, Future<?> future, TaskHandle handle) {
        purge();
        if (handle != null && future != null)
            RUNNING.put(handle, new Running(task, future));
    }

    private static void purge() {
        RUNNING.values().removeIf(r -> r.future.isDone());
    }
}
