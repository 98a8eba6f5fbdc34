/*
 * Captures the documents matched by a delete or update and records the outcome. captureIfEnabled
 * checks connection and collection state through GaltaTorUtil plus optional settings, and only
 * then calls startCapture. startCapture stamps the context, picks a converter from the action and
 * update type, and runs a CaptureRunner on a new NamedThread; its future completes with the
 * runner's CaptureResult. Afterwards, onDeleted, onUpdated or storeBatchResults build a
 * CaptureRecord with a status and save it through EncryptedStore on a shared executor, logging
 * failures instead of throwing them.
 */
package app.capture;

import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import app.history.ThrowingRunnable;
import app.galtator.ui.GaltaTorUtil;
import app.mongo.update.ArrayUpdateConverter;
import app.mongo.update.CompositeUpdateConverter;
import app.mongo.update.DiffUpdateConverter;
import app.mongo.update.JsonSerializer;
import app.mongo.update.PushConverter;
import app.mongo.update.RenameConverter;
import app.mongo.update.SetConverter;
import app.mongo.update.SetUnsetConverter;
import app.mongo.update.UnsetConverter;
import app.changelog.CaptureRecord;
import app.cache.secure.EncryptedStore;
import t3.store.sqlite.pool.DatabaseKeyBuilder;
import t3.utils.LicenseChecker;
import t3.utils.NamedThread;
import app.utils.connman.Connection2;
import t3.utils.executor.ExecutorHolder;

public class DataCapture {

    /**
     * Set by startCapture; a second call on the same instance throws, so each instance runs at
     * most one capture.
     */
    private NamedThread runner;

    public DataCapture() {
    }

    public CompletableFuture<CaptureResult> startCapture(CaptureContext ctx) {
        // A context from a failed build gives a failed future instead of an exception.
        if (!ctx.isRealContext()) {
            return CompletableFuture.failedFuture(new RuntimeException("Capture not started -> execution context is not ready"));
        }

        if (runner != null) {
            throw new RuntimeException("This thread is not supposed to be called several times.");
        }

        // Lets LicenseChecker interrupt the capture thread; CaptureRunner checks for the interrupt
        // before each batch.
        LicenseChecker.register(() -> interruptRunner());

        NanoTimeId actionId = new NanoTimeId();
        LocalDateTime timestamp = LocalDateTime.now();
        CompletableFuture<CaptureResult> future = new CompletableFuture<>();

        // withActionId keeps any id set by the builder, so actionId here is used only when none
        // was given.
        CaptureContext ctxWithActionId = ctx
                .withActionId(actionId)
                .withTimestamp(timestamp)
                .withFuture(future);

        CaptureRunner writer = null;

        // Delete uses JsonSerializer for every batch. Update needs an UpdateType and maps each
        // value to its own converter. Any other action or update type throws before a thread is
        // started.
        if (ctxWithActionId.getEventType() == ActionType.Delete) {
            writer = new CaptureRunner(ctxWithActionId, new JsonSerializer(ctxWithActionId));

        } else if (ctxWithActionId.getEventType() == ActionType.Update) {
            // An update context built without withUpdateType fails here with "Missing update
            // type".
            UpdateType updateType = (UpdateType) ctxWithActionId.getUpdateType().orElseThrow(() -> new RuntimeException("Missing update type"));
            if (updateType == UpdateType.FieldRemove) {
                writer = new CaptureRunner(ctxWithActionId, new UnsetConverter(ctxWithActionId));

            } else if (updateType == UpdateType.FieldUpdate) {
                writer = new CaptureRunner(ctxWithActionId, new SetConverter(ctxWithActionId));

            } else if (updateType == UpdateType.FieldRename) {
                writer = new CaptureRunner(ctxWithActionId, new RenameConverter(ctxWithActionId));

            } else if (updateType == UpdateType.ArrayFieldInsert) {
                writer = new CaptureRunner(ctxWithActionId, new PushConverter(ctxWithActionId));

            } else if (updateType == UpdateType.ArrayFieldRemove) {
                writer = new CaptureRunner(ctxWithActionId, new ArrayUpdateConverter(ctxWithActionId));

            } else if (updateType == UpdateType.ArrayFieldRename) {
                writer = new CaptureRunner(ctxWithActionId, new SetUnsetConverter(ctxWithActionId));

            } else if (updateType == UpdateType.Some) {
                writer = new CaptureRunner(ctxWithActionId, new DiffUpdateConverter(ctxWithActionId));

            } else if (updateType == UpdateType.SomeQuery) {
                writer = new CaptureRunner(ctxWithActionId, new CompositeUpdateConverter(ctxWithActionId));

            } else {
                throw new RuntimeException("Not supported update type: " + updateType);
            }
        } else {
            throw new RuntimeException("Not supported action type: " + ctxWithActionId.getEventType());
        }

        // The thread is created only after the writer is chosen, so the exceptions above leave no
        // capture thread running.
        this.runner = new NamedThread(writer, DataCapture.class.getSimpleName());
        this.runner.start();

        return future;
    }

    private void interruptRunner() {
        if (this.runner != null) {
            this.runner.interrupt();
        }
    }

    /**
     * Returns a future of Optional: empty when capture is skipped; otherwise the result, or a
     * CaptureResult holding the error.
     */
    public static CompletableFuture captureIfEnabled(CaptureContext opts, Optional captureSettings) {
        Connection2 conn = opts.getConnection();
        String dbName = opts.getDatabaseName();
        String colName = opts.getCollectionName();

        boolean isEnabled = GaltaTorUtil.canCollect(conn);
        boolean isCollectionNotDismissed = GaltaTorUtil.canCollectUnlessDismissed(conn, dbName, colName);

        boolean isRunningState = GaltaTorUtil.isCollectionRunning(conn);
        // The paused state counts only for updates, and the stopped state only for deletes.
        boolean isOnlyUpdatePausedState = GaltaTorUtil.isCollectionPaused(conn) &&
                opts.getEventType() == ActionType.Update;
        boolean isOnlyDeleteStoppedState = GaltaTorUtil.isCollectionStopped(conn) &&
                opts.getEventType() == ActionType.Delete;
        
        boolean isAccessControllerReadOnly = opts.getReadOnly();
        
        boolean isPausedStopped = isOnlyUpdatePausedState || isOnlyDeleteStoppedState;
        // An override in the settings wins over the state check. For example, a paused collection
        // with a Delete gives false by default, but setOverride(true) makes it true.
        boolean isEnabledForTask = (Boolean) captureSettings
                .flatMap((Function<CaptureSettings, Optional>) q -> q.getOverride())
                .orElse(isPausedStopped);

        // All five conditions must allow capture; if any one fails, capture is skipped without
        // starting a thread.
        if (!isEnabled || !isRunningState || isAccessControllerReadOnly || !isCollectionNotDismissed || !isEnabledForTask) {
            return CompletableFuture.completedFuture(Optional.empty());

        } else {
            DataCapture capture = new DataCapture();

            // handle turns both outcomes into a value, so the returned future does not complete
            // exceptionally. For example, an unready context yields an Optional holding an error
            // result.
            return capture.startCapture(opts).handle((captureResult, e) -> {
                if (e == null) {
                    Logger.info("[DATA CAPTURE] Submitted for storing: " + captureResult.getSubmittedCount()
                            + ", processed: " + captureResult.getProcessedCount());
                    return Optional.of(captureResult);
                } else {
                    Logger.error("[DATA CAPTURE] " + e);
                    return Optional.of(new CaptureResult(e));
                }
            });
        }
    }

    public static void onDeleted(CaptureContext opts, CaptureResult captureResult, DeleteResult deleteResult) {
        storeResult(opts, captureResult, deleteResult.getDeletedCount());
    }

    public static void onUpdated(CaptureContext opts, CaptureResult captureResult, UpdateResult updateResult) {
        storeResult(opts, captureResult, updateResult.getModifiedCount());
    }

    /**
     * Nothing-modified wins over errors, e.g. modifiedCount 0 with a failed capture still gives
     * "modified_nothing".
     */
    private static void storeResult(CaptureContext opts, CaptureResult captureResult, long modifiedCount) {
        Connection2 conn = opts.getConnection();
        String colName = opts.getCollectionName();
        String dbName = opts.getDatabaseName();
        NanoTimeId actionId = opts.getActionId();
        LocalDateTime timestamp = opts.getTimestamp();
        ActionType actionType = opts.getEventType();

        String status = "";

        if (modifiedCount == 0) {
            status = "modified_nothing";
        } else if (captureResult.hasError()) {
            status = "failure";
        } else {
            status = "success";
        }

        // The processed count is narrowed to int for the record; totals above Integer.MAX_VALUE
        // would wrap.
        int processedCount = (int) captureResult.getProcessedCount();
        long errorCount = captureResult.getErrorCount();

        CaptureRecord record
                = new CaptureRecord(actionId, timestamp, processedCount, errorCount, actionType, status);

        // Saving runs on ExecutorHolder.EXECUTOR so the caller does not wait. runAsync wraps
        // failures in CompletionException, so getCause gives the underlying error.
        CompletableFuture.runAsync(ThrowingRunnable.toRunnable(() -> {
            DatabaseKeyBuilder keyStore = new DatabaseKeyBuilder(conn, dbName);
            new EncryptedStore(keyStore).save(colName, record);
        }), ExecutorHolder.EXECUTOR)
                .handle(
                        (r, t) -> {
                            if (t != null) {
                                Logger.error(t.getCause());
                            }
                            return null;
                        }
                );
    }

    /**
     * Expects opts to be non-empty; connection, names, id, timestamp and action type are all taken
     * from its first context.
     */
    public static void storeBatchResults(List<CaptureContext> opts,
            List<Optional<CaptureResult>> captureResults, List<UpdateResult> updateResults
    ) {
        // An empty list, or any skipped capture in the list, stores nothing.
        boolean isAllCaptureResultsPresent = !captureResults.isEmpty()
                && captureResults
                .stream()
                .allMatch(q -> q.isPresent());

        if (!isAllCaptureResultsPresent) {
            return;
        }

        List<CaptureResult> availableCaptureResults = captureResults.stream()
                .map(q -> q.get())
                .toList();

        Connection2 conn = opts.get(0).getConnection();
        String colName = opts.get(0).getCollectionName();
        String dbName = opts.get(0).getDatabaseName();
        NanoTimeId actionId = opts.get(0).getActionId();
        LocalDateTime timestamp = opts.get(0).getTimestamp();
        ActionType actionType = opts.get(0).getEventType();

        // Modified counts are summed, e.g. results of 3 and 0 give 3, and an empty list gives 0.
        long modifiedCount = updateResults.stream().map(q -> q.getModifiedCount()).reduce((a, b) -> Long.sum(a, b)).orElse(0L);

        int processedCount = 0;
        long errorCount = 0;

        for (CaptureResult captureResult : availableCaptureResults) {
            processedCount += (int) captureResult.getProcessedCount();
            errorCount += captureResult.getErrorCount();
        }

        String status = "";
        boolean isAllCaptureResultsSuccessful = availableCaptureResults
                .stream()
                .noneMatch(q -> q.hasError());

        // Same priority as storeResult, but failure means at least one capture result in the batch
        // has an error.
        if (modifiedCount == 0) {
            status = "modified_nothing";
        } else if (isAllCaptureResultsSuccessful) {
            status = "success";
        } else {
            status = "failure";
        }

        CaptureRecord record
                = new CaptureRecord(actionId, timestamp, processedCount, errorCount, actionType, status);

        CompletableFuture.runAsync(ThrowingRunnable.toRunnable(() -> {
            DatabaseKeyBuilder keyStore = new DatabaseKeyBuilder(conn, dbName);
            new EncryptedStore(keyStore).save(colName, record);
        }), ExecutorHolder.EXECUTOR)
                .handle(
                        (r, t) -> {
                            if (t != null) {
                                Logger.error(t.getCause());
                            }
                            return null;
                        }
                );
    }
}
