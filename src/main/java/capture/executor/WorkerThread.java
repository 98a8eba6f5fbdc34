/*
 * Drains the executor's task queue on a daemon thread, running each task against the store and
 * keeping running totals of actions and bytes. A summary marked begin is inserted first. A task
 * failure updates it to capture_failure and aborts the run; otherwise, after a stop request meets
 * an empty queue, it becomes captured_nothing or capture_success. The action stays in the shared
 * registry until the finally block removes it, and any exception leaves run as a RuntimeException
 * for the uncaught handler.
 */
package capture.executor;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import app.capture.NanoTimeId;
import app.changelog.CaptureRecord;
import app.changelog.ChangeData;
import app.cache.secure.EncryptedStore;
import t3.utils.OperationInterruptedException;

class WorkerThread extends Thread {

    private final String collectionName;
    private final LocalDateTime time;
    private final NanoTimeId action;
    /**
     * Volatile because requestStop runs on other threads; it is checked only when a poll returns
     * nothing, so queued tasks finish first.
     */
    private volatile boolean stopRequested = false;
    private final EncryptedStore storage;
    final CaptureExecutor executor;

    public WorkerThread(
            CaptureExecutor executor,
            String name,
            String collectionName,
            LocalDateTime time,
            NanoTimeId action,
            EncryptedStore storage) {

        super(name);
        this.executor = executor;
        // A daemon worker does not keep the JVM alive if it never finishes.
        this.setDaemon(true);
        this.collectionName = collectionName;
        this.time = time;
        this.action = action;
        this.storage = storage;
    }

    public void requestStop() {
        this.stopRequested = true;
    }

    public void waitForFinish() throws InterruptedException {
        join();
    }

    @Override
    public void run() {
        try {

            CaptureExecutor.ACTIVE_KEYS.register(collectionName, action);
            int actionCount = 0;
            long byteCount = 0;
            int numRuns = 0;
            // Begin record with zero counts; the final updateSummary replaces it and must report
            // exactly one row changed.
            CaptureRecord cs = new CaptureRecord(action, time, 0, 0, executor.action, "begin");
            storage.insertSummary(collectionName, cs);

            while (true) {
                // The 100 ms timeout lets the loop notice a stop request and count idle rounds.
                Task assignment = (Task) executor.queue.poll(100, TimeUnit.MILLISECONDS);
                if (assignment != null) {
                    // An interrupt seen here fails only this task's future; tasks still in the
                    // queue never complete.
                    if (Thread.currentThread().isInterrupted()) {
                        assignment.future.completeExceptionally(new OperationInterruptedException());
                        break;
                    }
                    try {
                        int docCount = assignment.documents.size();
                        int attempted = assignment.execute();
                        // Deletions and updates both report their payload length as change data.
                        long size = (Long) ((List<ChangeData>) assignment.documents).stream()
                                .map(doc -> doc.getLength())
                                .reduce(Long.valueOf(0L), Long::sum);
                        // Totals use the store's count, not the document count; three documents of
                        // lengths 10, 20 and 30 add 60 to byteCount.
                        actionCount += attempted;
                        byteCount += size;
                        assignment.future.complete(new TaskResult(docCount, attempted, size));
                    } catch (Exception e) {
                        assignment.future.completeExceptionally(e);
                        // The failure summary keeps the totals of earlier successful tasks, and
                        // the rethrow skips the success summary below.
                        cs = new CaptureRecord(action, time, actionCount, byteCount, executor.action, "capture_failure");
                        storage.updateSummary(collectionName, cs);
                        throw e;
                    }
                } else if (stopRequested) {
                    break;
                } else if (numRuns > 5) {
                    // The queue stayed empty for a while: halve the submitters' back-off (at least 100 ms)
                    numRuns = 0;
                    // Every seventh consecutive empty poll halves the period: 2000 goes to 1000,
                    // 500, 250, 125, then stays at 100.
                    int newWaitPeriod = Math.max(100, this.executor.waitPeriodMs.get() / 2);
                    this.executor.waitPeriodMs.set(newWaitPeriod);
                    Logger.info("[S3TStorageExecutor] thread_submitter_waiting_period_ms = " + newWaitPeriod);
                } else {
                    numRuns++;
                }
            }

            // A run in which the store reported no actions is recorded as captured_nothing.
            String status = actionCount == 0 ? "captured_nothing" : "capture_success";
            cs = new CaptureRecord(action, time, actionCount, byteCount, executor.action, status);
            int updated = storage.updateSummary(collectionName, cs);
            // An update that changes zero or several summary rows ends the run in error.
            if (updated != 1) {
                throw new RuntimeException("Didn't manage to update Document summary");
            }

        } catch (InterruptedException e) {
            Logger.error(e);
            // Restores the interrupt flag before rethrowing, so the thread ends marked as
            // interrupted.
            Thread.currentThread().interrupt();
            throw new RuntimeException(new OperationInterruptedException());
        } catch (Exception e) {
            Logger.error(e);
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } finally {
            // Removes every registry entry for this action, in any collection, whether the run
            // succeeded or failed.
            CaptureExecutor.ACTIVE_KEYS.unregister(action);
        }
    }
}
