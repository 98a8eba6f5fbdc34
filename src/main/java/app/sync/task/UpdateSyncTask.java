/*
 * Builds comparisons from stored update records alone, without reading the live collection. The
 * checked cursor is opened with the job's batch size. Each record becomes a filter/update document
 * pair, stored as old/new in the change cache, added to the filter, and compared into a
 * duplicate-free, ordered diff.
 */
package app.sync.task;

import com.mongodb.client.MongoCollection;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.bson.Document;

import app.cache.secure.EncryptedStore;
import app.capture.NanoTimeId;
import app.changelog.ChangeType;
import app.changelog.update.UpdateData;
import app.evnorio.ComparisonConfig;
import t3.compare.evnorio.engine.DocumentComparer;
import app.history.HistoryModel;
import app.restore.document.DocumentPair;
import app.restore.document.RestoreDocuments;
import app.restore.model.DocumentId;
import app.restore.model.IdSet;
import app.restore.model.PairLruCache;
import app.sync.SyncJob;
import t3.utils.TaskCancelledException;

public class UpdateSyncTask extends AbstractSyncTask {

	public UpdateSyncTask(SyncJob sync) {
		super(sync);
	}

	@Override
	protected SyncTaskResult execute(ComparisonConfig target, EncryptedStore tx, String collectionName, NanoTimeId source, MongoCollection collection) throws Exception {
		Set<String> diff = new LinkedHashSet();
		var comparer = new DocumentComparer();
		var sink = new HistoryModel(target);
		var filter = IdSet.empty();
		var changes = PairLruCache.create();
		sink.setDatabase(ChangeType.Update);
		// The batch size is the job's value, which is 100 when the job was started by
		// SyncRunner.runAll.
		try (var it = tx.openCheckedCursor(collectionName, source, sync.getBatchSize()) ) {
			while (it.hasNext()) {
				if (Thread.currentThread().isInterrupted()) {
					throw new TaskCancelledException();
				}
				for (UpdateData d : (List<UpdateData>) it.nextBatch(1000)) {
					DocumentPair docs = RestoreDocuments.buildUpdates(d);
					Document oldDoc = docs.filter;
					Document newDoc = docs.update;
					DocumentId collectionRef = d.getCollectionRef();
					changes.put2(collectionRef, oldDoc, newDoc);
					filter.add(collectionRef);
					diff.addAll(comparer.compare(oldDoc, newDoc));
				}

			}
			// The result is built inside the try block, so the cursor is closed only as the result
			// is returned.
			sink.setFilter(filter);
			sink.setItems(new LinkedList(diff));
			return new SyncTaskResult(sink, changes);
		}
	}

}
