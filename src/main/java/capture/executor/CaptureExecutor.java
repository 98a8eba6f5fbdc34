/*
 * Runs one capture of deletions or updates for a collection on a dedicated worker thread.
 * Submitted document batches become DeleteTask or UpdateTask objects in a shared queue that
 * WorkerThread drains, completing each task's CompletableFuture. The constructor prepares the
 * encrypted store and collection, and start must come next to create the tables and launch the
 * worker. stop and close only ask the worker to finish once the queue is empty, while interruptNow
 * interrupts it.
 */
package capture.executor;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.pmw.tinylog.Logger;

import app.capture.ActionType;
import app.capture.NanoTimeId;
import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;
import capture.executor.error.ExecutorException;
import capture.executor.error.RejectedTaskException;
import t3.store.sqlite.pool.DatabaseKeyBuilder;
import app.utils.connman.Connection2;

public class CaptureExecutor implements AutoCloseable {

    /**
     * Pause for submitters while the queue is backed up; it starts at 2000 ms, and the idle worker
     * halves it, down to 100 ms.
     */
    final AtomicInteger waitPeriodMs = new AtomicInteger(2000);
    /**
     * Static, so one registry serves every executor; each worker registers its action on starting
     * and unregisters on exit.
     */
    static final KeyRegistry ACTIVE_KEYS = new KeyRegistry();
    /**
     * Holds Task objects: submit adds them and the worker polls them.
     */
    final LinkedBlockingQueue queue = new LinkedBlockingQueue();
    private final WorkerThread worker;
    private final EncryptedStore storage;
    private final String collectionName;
    final ActionType action;
    /**
     * Set by UncaughtHandler on the worker thread, and volatile so that hasError on another thread
     * sees it.
     */
    volatile Throwable error;
    /**
     * Once true, submit rejects new batches; stop, interruptNow and the uncaught handler set it.
     */
    volatile boolean stopped = false;

    public CaptureExecutor(
            Connection2 connection,
            String collectionName,
            String storageName,
            NanoTimeId action,
            LocalDateTime time,
            ActionType actionType) throws StoreException {
        // The store's key builder gets collectionName, while the tables, the worker and every task
        // use storageName.
        this.collectionName = storageName;
        this.action = actionType;
        this.storage = new EncryptedStore(new DatabaseKeyBuilder(connection, collectionName));
        this.storage.ensureCollection(storageName);
        this.worker = new WorkerThread(this, "3T::" + WorkerThread.class.getSimpleName(), storageName, time, action, this.storage);
        this.worker.setUncaughtExceptionHandler(new UncaughtHandler(this));
    }

    /**
     * Creates the action and summary tables, then starts the thread; a second call fails because
     * Thread.start throws IllegalThreadStateException.
     */
    public void start() throws ExecutorException {
        try {
            storage.createActionTable(collectionName);
            storage.createSummaryTable(collectionName);
        } catch (StoreException e) {
            Logger.error(e);
            throw new ExecutorException(e);
        }
        worker.start();
    }

    /**
     * Blocks until the worker exits; after requestStop or stop, that happens only once the queue
     * is empty.
     */
    public void waitForFinish() throws InterruptedException {
        worker.waitForFinish();
    }

    /**
     * Unlike stop, this leaves submit open, so later batches are still queued but run only if the
     * worker has not exited yet.
     */
    public void requestStop() {
        worker.requestStop();
    }

    public boolean hasError() {
        return error != null;
    }

    public void stop() {
        stopped = true;
        worker.requestStop();
    }

    /**
     * If the worker sees the flag after taking a task, that task's future fails and the loop ends;
     * an interrupt during poll ends the run with an exception instead.
     */
    public void interruptNow() {
        stopped = true;
        worker.interrupt();
    }

    /**
     * Lets try-with-resources stop the worker; any exception from stop is logged rather than
     * thrown.
     */
    @Override
    public void close() {
        try {
            stop();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A stopped executor throws RejectedTaskException; a null or empty list or an unsupported
     * action type returns a failed future instead. Otherwise the future completes with a
     * TaskResult once the worker has run the batch.
     */
    public CompletableFuture submit(List docs) throws ExecutorException {
        if (stopped) {
            throw new RejectedTaskException("No assignments accepted");
        } else {
            // Back off while the worker is behind
            if (queue.size() > 1) {
                // Example: with two tasks waiting and the starting period, the caller sleeps 2 s
                // and then adds a third; the size is not checked again after the sleep.
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(waitPeriodMs.get()));
            }
            try {
                if (docs == null || docs.isEmpty()) {
                    throw new ExecutorException("Documents list is null or empty");
                }
                CompletableFuture future = new CompletableFuture();
                // Only Delete and Update are accepted; the RuntimeException below is caught in
                // this method and returned as a failed future.
                if (action == ActionType.Delete) {
                    queue.add(new DeleteTask(collectionName, storage, docs, future));
                } else {
                    if (action != ActionType.Update) {
                        throw new RuntimeException("Unsupported action type: " + action);
                    }
                    queue.add(new UpdateTask(collectionName, storage, docs, future));
                }
                return future;
            } catch (Exception e) {
                Logger.error(e);
                return CompletableFuture.failedFuture(e);
            }
        }
    }

    public Throwable getError() {
        return error;
    }

    public static boolean isKeyActive(NanoTimeId action) {
        return ACTIVE_KEYS.contains(action);
    }

    public static boolean isCollectionActive(String collectionName) {
        return ACTIVE_KEYS.containsCollection(collectionName);
    }
}
