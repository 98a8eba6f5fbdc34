package app.galtator.ui;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;
import app.capture.ActionType;
import app.capture.NanoTimeId;
import app.changelog.update.UpdateData;
import app.restore.batch.RestoreTask;
import app.restore.model.DocumentId;
import app.restore.model.IdSet;
import app.utils.connman.Connection2;
import t3.store.api.DbCheckedCursor;
import t3.store.sqlite.pool.DatabaseKeyBuilder;
import t3.utils.session.SessionContext;

/**
 * Runs the restores of one history tab, one at a time. Deleted documents are inserted again as
 * they were captured; updated documents replace their current versions. Conflicting documents
 * are written as the user resolved them.
 *
 * A restore that needs the user's answer while its tab is hidden is parked (deferred) with its
 * context until the tab is shown again.
 */
class RestoreRunner {

    final GaltaTorTab tab;
    private final Connection2 connection;
    private final String databaseName;
    private final RestoreTask restoreTask;
    private volatile CompletableFuture<Void> running;
    private boolean deferred;
    private ListenerContext listenerContext;

    RestoreRunner(final GaltaTorTab tab, final SessionContext sessionContext, final Connection2 connection, final String databaseName) {
        this.tab = tab;
        this.connection = connection;
        this.databaseName = databaseName;
        this.restoreTask = new RestoreTask(sessionContext, connection, databaseName);
    }

    boolean isRunning() {
        CompletableFuture<Void> current = running;
        return current != null && !current.isDone();
    }

    /** Interrupts the running restore; what was written stays. */
    void stop() {
        restoreTask.cancel();
    }

    /** Restores an action that has no conflicts. */
    CompletableFuture<Void> restore(final NanoTimeId actionId, final ActionType actionType) {
        try {
            IdSet overwrite = actionType == ActionType.Update ? capturedIds(actionId) : IdSet.empty();
            return start(actionType, actionId, overwrite, IdSet.empty(), IdSet.empty());
        } catch (StoreException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /**
     * Restores an action whose conflicts the user resolved: the documents to overwrite, to insert
     * under new ids and to skip. With OVERWRITE_EXISTING_DOCUMENTS as the mode of the other
     * documents (updates), every captured document not skipped or inserted anew is overwritten.
     */
    CompletableFuture<Void> restoreResolved(final ActionType actionType, final NanoTimeId actionId,
            final ConflictResolutionMode resolution, final IdSet insertAsNew, final IdSet overwrites, final IdSet skipped,
            final WriteMode otherDocuments) {
        Logger.info("Restoring {} {} of {} ({}: {} overwritten, {} inserted as new, {} skipped)", actionType, actionId.getNanoTime(),
                tab.getCollectionName(), resolution, overwrites.size(), insertAsNew.size(), skipped.size());
        IdSet overwrite = overwrites;
        if (otherDocuments == WriteMode.OVERWRITE_EXISTING_DOCUMENTS) {
            try {
                overwrite = capturedIds(actionId);
            } catch (StoreException e) {
                return CompletableFuture.failedFuture(e);
            }
            for (DocumentId id : overwrites) {
                overwrite.add(id);
            }
            for (DocumentId id : skipped) {
                overwrite.remove(id);
            }
            for (DocumentId id : insertAsNew) {
                overwrite.remove(id);
            }
        }
        return start(actionType, actionId, overwrite, skipped, insertAsNew);
    }

    private CompletableFuture<Void> start(final ActionType actionType, final NanoTimeId actionId, final IdSet overwrite,
            final IdSet skip, final IdSet insertAsNew) {
        CompletableFuture<Void> future = restoreTask.restore(tab.getCollectionName(), overwrite, skip, insertAsNew, actionId, actionType);
        running = future;
        return future;
    }

    /** The ids of every document the update action captured. */
    private IdSet capturedIds(final NanoTimeId actionId) throws StoreException {
        Set<DocumentId> ids = new HashSet<>();
        EncryptedStore store = new EncryptedStore(new DatabaseKeyBuilder(connection, databaseName));
        try (DbCheckedCursor cursor = store.openCheckedCursor(tab.getCollectionName(), actionId)) {
            while (cursor.hasNext()) {
                for (UpdateData data : (List<UpdateData>) cursor.nextBatch(1000)) {
                    ids.add(data.getCollectionRef());
                }
            }
        } catch (StoreException e) {
            throw e;
        } catch (Exception e) {
            throw new StoreException(e);
        }
        return IdSet.of(ids);
    }

    /** A restore waiting for its tab to be shown; its context says how to go on. */
    boolean isReady() {
        return deferred && listenerContext != null;
    }

    void setDeferred(final boolean deferred) {
        this.deferred = deferred;
    }

    ListenerContext getListenerContext() {
        return listenerContext;
    }

    void setListenerContext(final ListenerContext listenerContext) {
        this.listenerContext = listenerContext;
    }
}
