/*
 * Starts a SyncJob on a background NamedThread and returns a future that the worker completes with
 * the finished job. The constructor attaches an EncryptedStore keyed on the source database as the
 * job's query. runUpdates then runs a paged document task and runAll a whole-collection sync task,
 * each chosen by the job's action and batched flag. Each start replaces the remembered thread,
 * which cancel interrupts and isRunning inspects.
 */
package app.sync;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;
import app.capture.ActionType;
import app.sync.task.AbstractSyncTask;
import app.sync.task.DeleteSyncTask;
import app.sync.task.ReconcileSyncTask;
import app.sync.task.UpdateSyncTask;
import t3.query.task.CollectionDocumentTask;
import t3.query.task.DirectDocumentTask;
import t3.query.task.DocumentTask;
import t3.query.task.HistoryDocumentTask;
import t3.store.sqlite.pool.DatabaseKeyBuilder;
import t3.utils.NamedThread;

public class SyncRunner {

	private final SyncJob job;
	private NamedThread runner;

	public SyncRunner(SyncJob job) throws StoreException {
		super();
		var connection = job.getConnection();
		var database = job.getTarget().getSourceConfig().getDatabaseName();
		var qb = new DatabaseKeyBuilder(connection, database);
		this.job = job.withQuery(new EncryptedStore(qb));
	}

	/**
	 * The returned future is set on the job copy the task receives, so the task completes it.
	 * Failures while building or starting the task, including an unsupported action, are logged
	 * and completed exceptionally rather than thrown.
	 */
	public CompletableFuture<SyncJob> runUpdates(int offset, int limit, List keys) {
		CompletableFuture<SyncJob> rc = new CompletableFuture<>();
		var j = job.withOffset(offset).withLimit(limit).withKeys(keys).withFuture(rc);
		ActionType action = j.getAction();
		var batched = j.isBatched();
		try {
			DocumentTask task = null;
			if (action == ActionType.Delete) {
				task = new CollectionDocumentTask(j);
			} else if (action == ActionType.Update) {
				if (batched) {
					task = new DirectDocumentTask(j);
				} else {
					task = new HistoryDocumentTask(j);
				}
			} else {
				throw new RuntimeException("Not supported action type: " + action);
			}
			runner = new NamedThread(task, DocumentTask.class.getSimpleName());
			runner.start();
		} catch (Exception t) {
			Logger.error(t);
			rc.completeExceptionally(t);
		}
		return rc;
	}
	public CompletableFuture<SyncJob> runAll() {
		CompletableFuture<SyncJob> rc = new CompletableFuture<>();
		var j = job.withFuture(rc);
		ActionType action = j.getAction();
		var batched = j.isBatched();
		AbstractSyncTask task = null;
		if (action == ActionType.Delete) {
			task = new DeleteSyncTask(j);
		} else if (action == ActionType.Update) {
			if (batched) {
				// Batched updates get a batch size of 100 here; any other job keeps the builder's
				// -1.
				task = new UpdateSyncTask(j.withBatchSize(100));
			} else {
				task = new ReconcileSyncTask(j);
			}
		} else {
			// Here an unsupported action is thrown to the caller, and no thread is started.
			throw new RuntimeException("Not supported action type: " + action);
		}
		runner = new NamedThread(task, AbstractSyncTask.class.getSimpleName());
		runner.start();
		return rc;
	}

	public boolean isIdle() {
		return !isRunning();
	}

	public void cancel() {
		if (runner != null) {
			runner.interrupt();
		}
	}

	/**
	 * A thread that was interrupted but is still finishing counts as not running, so isIdle turns
	 * true right after cancel.
	 */
	public boolean isRunning() {
		return runner != null && runner.isAlive() && !runner.isInterrupted();
	}

}
