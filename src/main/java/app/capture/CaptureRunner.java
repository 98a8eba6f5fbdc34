/*
 * Runs one capture on its own thread. It reads matching documents through DocumentCursor in
 * batches of 1000, converts each batch with the supplied UpdateConverter and submits it to a
 * CaptureExecutor. Counts from each finished task are summed into atomic counters. The context's
 * future is then completed with either an error or the totals. Try-with-resources closes the
 * cursor and executor on every exit path, including the early return on interrupt.
 */
package app.capture;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.pmw.tinylog.Logger;

import app.mongo.update.UpdateConverter;
import capture.executor.CaptureExecutor;
import capture.executor.TaskResult;
import t3.utils.TaskInterruptedException;
import app.utils.connman.Connection2;

class CaptureRunner implements Runnable {

    private final CaptureContext opts;
    private final UpdateConverter writer;

    public CaptureRunner(CaptureContext opts, UpdateConverter writer) {
        this.opts = opts;
        this.writer = writer;
    }

    @Override
    public void run() {
        try {
            Connection2 conn = opts.getConnection();
            String dbName = opts.getDatabaseName();
            String colName = opts.getCollectionName();
            ActionType actionType = opts.getEventType();

            NanoTimeId actionId = opts.getActionId();
            LocalDateTime timestamp = opts.getTimestamp();

            // Atomic because the thenAccept callbacks may run on threads other than this loop's.
            AtomicLong submittedSuccessfully = new AtomicLong(0);
            AtomicLong processedSuccessfully = new AtomicLong(0);
            AtomicLong processedUnsuccessfully = new AtomicLong(0);

            try (CaptureExecutor executor = new CaptureExecutor(conn, dbName, colName, actionId, timestamp, actionType)) {
                AtomicReference exceptionError = new AtomicReference();

                try (DocumentCursor cursor = new DocumentCursor(this.opts)) {
                    // With no matching documents the executor is never started, and the future
                    // gets a result of zero counts.
                    if (!cursor.hasNext()) {
                        // empty documents
                    } else {
                        executor.start();

                        while (cursor.hasNext()) {
                            // Checked before each batch so an interrupt stops further submissions;
                            // the return still closes the cursor and executor.
                            if (Thread.currentThread().isInterrupted()) {
                                executor.interruptNow();

                                this.opts.getFuture().complete(new CaptureResult(new TaskInterruptedException()));
                                return;
                            }

                            List docs = cursor.readBatch(1000);

                            try {
                                executor.submit(writer.convert(docs)).thenAccept((result) -> {
                                    TaskResult loadResult = (TaskResult) result;
                                    submittedSuccessfully.updateAndGet(q -> q + loadResult.getDocumentCount());
                                    processedSuccessfully.updateAndGet(q -> q + loadResult.getActionCount());
                                    // The failed count is documents minus actions, e.g. a task
                                    // with 1000 documents and 990 actions adds 10.
                                    processedUnsuccessfully.updateAndGet(q -> q + loadResult.getDocumentCount() - loadResult.getActionCount());
                                });
                            } catch (Exception e) {
                                Logger.error(e);
                                // Stopping the cursor makes hasNext false, so the loop ends after
                                // this batch.
                                cursor.stop();
                                executor.stop();
                                exceptionError.set(e);
                            }
                        }

                        // Lets queued tasks finish before the counters and errors are read below.
                        executor.requestStop();
                        executor.waitForFinish();
                    }
                    // closing cursor
                }

                // A submission failure takes precedence over executor errors, which take
                // precedence over the counts.
                if (exceptionError.get() != null) {
                    Logger.error((Throwable) exceptionError.get());
                    this.opts.getFuture().complete(new CaptureResult((Throwable) exceptionError.get()));

                } else if (executor.hasError()) {
                    Logger.error(executor.getError());

                    Throwable error = executor.getError();

                    // Unwraps an interrupt so callers see TaskInterruptedException itself rather
                    // than its wrapper.
                    if (error.getCause() instanceof TaskInterruptedException) {
                        this.opts.getFuture().complete(new CaptureResult(error.getCause()));
                    } else {
                        this.opts.getFuture().complete(new CaptureResult(error));
                    }
                    
                } else {
                    this.opts.getFuture().complete(new CaptureResult(
                            submittedSuccessfully.get(),
                            processedSuccessfully.get(), processedUnsuccessfully.get()));
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
            // complete has no effect if the future was already completed above.
            this.opts.getFuture().complete(new CaptureResult(e));
            Thread.currentThread().interrupt();
        }
    }

}
