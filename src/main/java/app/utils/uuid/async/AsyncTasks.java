/*
 * Runs AsyncTask instances off the calling thread in three ways: on new threads named "server
 * command", on the shared ExecutorHolder executor with results wrapped in UpdateOutcome or
 * DeleteOutcome, or through a Flow publisher. For threads and executor submission, createTask
 * wraps the work so that any thrown error and the task's progress are stored on an optional
 * AbstractTask monitor. That monitor is then posted to the UI thread to run. runInThread and
 * runInThreadFinally run plain Runnables on new threads and pass errors to a Consumer instead of a
 * monitor.
 */
package app.utils.uuid.async;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Flow;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.executor.ExecutorHolder;
import app.utils.docsview.UiExecutor;

public class AsyncTasks {

    public static Thread startTask(AsyncTask task, UiExecutor uiExecutor,
                                   AbstractTask progressMonitor) {
        Runnable t = createTask(task, uiExecutor, progressMonitor);

        Thread thread = new NamedThread(t, "server command");
        thread.start();

        return thread;
    }

    /**
     * Schedules the task execution next. This is for async processing of tasks.
     */
    public static CompletableFuture<UpdateOutcome> runAsync(AsyncTask task) {
        // A non-null update result becomes a success outcome tied to the task; otherwise the
        // exception arrives wrapped in a CompletionException, so its cause is what gets stored.
        return CompletableFuture.supplyAsync(() -> task.runForUpdate(), ExecutorHolder.executor)
                .handle((result, error) -> result != null ? new UpdateOutcome(result, task) : new UpdateOutcome(error.getCause()));
    }

    /**
     * The tasks run only once a subscriber arrives, one after another on the shared executor, each
     * emitting its update result.
     */
    public static Flow.Publisher publish(List results) {
        return new ResultPublisher(results);
    }

    /**
     * Schedules the task execution next. This is for async processing of tasks. Note that empty delete results can appear
     * due to exceptions in a task but cannot be distinguished from expected empty results. For this reason we explicitly
     * check if the task has a result at all.
     */
    public static CompletableFuture<DeleteOutcome> runAsyncDelete(AsyncTask task) {

        return CompletableFuture.supplyAsync(() -> task.runForDelete(), ExecutorHolder.executor)
                .handle((result, error) -> {

                    // hasResult is true once the task has set either result; a null result then
                    // means failure, and the cause of the wrapped exception is kept.
                    if (task.hasResult()) {
                        return result != null ? new DeleteOutcome(result, task) : new DeleteOutcome(error.getCause());
                    } else {
                        // A task that set no result still yields the exception's cause as the
                        // error when there is one.
                        if (error != null && error.getCause() != null) {
                            return new DeleteOutcome(error.getCause());
                        } else {
                            // Remaining case, such as no result and no error: the task, result and
                            // error are logged and a generic error outcome is returned.
                            Logger.error(task);
                            Logger.error(result);
                            Logger.error(error);
                             return new DeleteOutcome(new RuntimeException("Unexpected behaviour" + error));
                        }
                    }
                });
    }

    public static Thread startTask(List tasks, UiExecutor uiExecutor,
                                   AbstractTask progressMonitor) {
        Runnable t = createTask(tasks, uiExecutor, progressMonitor);

        Thread thread = new NamedThread(t, "server command");
        thread.start();

        return thread;
    }

    /**
     * The Future completes once the task has run and the monitor has been queued, not when the
     * monitor itself runs.
     */
    public static Future submitTask(ExecutorService executor, AsyncTask task, UiExecutor uiExecutor, AbstractTask progressMonitor) {
        return executor.submit(createTask(task, uiExecutor, progressMonitor));
    }

    public static Runnable createTask(final AsyncTask task, UiExecutor uiExecutor, final AbstractTask progressMonitor) {
        final UiExecutor executor;

        // Without a UI executor, the default SWT Display is fetched here on the calling thread,
        // and monitor runs are queued with its asyncExec.
        if (uiExecutor != null) {
            executor = uiExecutor;
        } else {
            final Display display = Display.getDefault();
            Logger.debug("Using default async executor");

            executor = new UiExecutor() {
                @Override
                public void asyncExecOnUiThread(Runnable r) {
                    display.asyncExec(r);
                }
            };
        }

        // Any Throwable is caught so the monitor is still posted; setError comes before the post
        // so the monitor sees the error.
        Runnable t = () -> {
            try {
                task.run();
            } catch (Throwable e) {
                // The error goes to the monitor if one is present, otherwise it is logged.
                if (progressMonitor != null) {
                    progressMonitor.setError(e);
                } else {
                    Logger.error(e);
                }
            }

            // Posted after success and failure alike; the monitor's own run chooses its success or
            // error path.
            if (progressMonitor != null) {
                progressMonitor.setProgress(task.getProgress());
                executor.asyncExecOnUiThread(progressMonitor);
            }
        };

        return t;
    }

    /**
     * The list must hold only AsyncTask instances; any other element fails the cast in the loop,
     * and that failure is handled like a task error.
     */
    public static Runnable createTask(final List tasks, UiExecutor uiExecutor, final AbstractTask progressMonitor) {
        final UiExecutor executor;

        if (uiExecutor != null) {
            executor = uiExecutor;
        } else {
            final Display display = Display.getDefault();
            Logger.debug("Using default async executor");

            executor = new UiExecutor() {
                @Override
                public void asyncExecOnUiThread(Runnable r) {
                    display.asyncExec(r);
                }
            };
        }

        Runnable t = () -> {
            // Running total of the progress of each finished task, and the value the monitor
            // receives.
            int progress = 0;
            try {

                for (AsyncTask r : (List<AsyncTask>) tasks) {
                    r.run();
                    progress += r.getProgress();

                    // The monitor is posted after each task and once more at the end, so with
                    // tasks reporting 3 and 5 it runs with 3, then 8, then 8 again.
                    if (progressMonitor != null) {
                        progressMonitor.setProgress(progress);
                        executor.asyncExecOnUiThread(progressMonitor);
                    }
                }

            } catch (Throwable e) {
                // A failure stops the loop, so later tasks never run, and the total covers only
                // the tasks that finished.
                if (progressMonitor != null) {
                    progressMonitor.setError(e);
                } else {
                    Logger.error(e);
                }
            }

            if (progressMonitor != null) {
                progressMonitor.setProgress(progress);
                executor.asyncExecOnUiThread(progressMonitor);
            }
        };

        return t;
    }

    /**
     * Run a task in a thread. The handler is invoked only if the task throws an exception;
     * without a handler the exception is logged.
     */
    public static Thread runInThread(Runnable task, Consumer errorHandler) {
        // Catches Exception only, so an Error thrown by the task ends the thread without reaching
        // the handler.
        Runnable t = () -> {
            try {
                task.run();

            } catch (Exception e) {
                if (errorHandler != null) {
                    errorHandler.accept(e);
                } else {
                    Logger.info(e, "LOG TO CONSOLE: No error error callback provided.");
                }
            }
        };

        Thread thread = new NamedThread(t, "server command");
        thread.start();

        return thread;
    }

    /**
     * Run a task in a thread. The handler is always invoked afterwards, with the thrown error or null.
     */
    public static Thread runInThreadFinally(Runnable task, Consumer errorHandler) {
        Runnable t = () -> {
            Throwable ex = null;

            try {
                task.run();

            } catch (Throwable e) {
                // Catches Errors as well as Exceptions, unlike runInThread; nothing is rethrown,
                // so the thread ends normally.
                ex = e;
            } finally {
                if (errorHandler != null) {
                    errorHandler.accept(ex);
                }
            }
        };

        Thread thread = new NamedThread(t, "server command");
        thread.start();

        return thread;
    }

}
