/*
 * Pairs the history model and the change cache that execute returns; AbstractSyncTask.run reads
 * both fields directly.
 */
package app.sync.task;

import app.history.HistoryModel;
import app.restore.model.PairLruCache;

class SyncTaskResult {

	final HistoryModel sink;
	final PairLruCache changes;

	public SyncTaskResult(HistoryModel sink, PairLruCache changes) {
		super();
		this.sink = sink;
		this.changes = changes;
	}

}
