/*
 * For each stored update record, rebuilds a document from that record and the live document, then
 * compares the rebuilt document with the live one. Records from the checked cursor come in batches
 * of 1000 keyed by id, and one $in query per batch fetches the live documents. Each match adds a
 * filter id, a (rebuilt, live) pair in the change cache, and comparer output to a duplicate-free,
 * ordered diff.
 */
package app.sync.task;

import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import app.cache.secure.EncryptedStore;
import app.capture.NanoTimeId;
import app.changelog.ChangeType;
import app.changelog.update.UpdateData;
import app.evnorio.ComparisonConfig;
import t3.compare.evnorio.engine.DocumentComparer;
import app.history.HistoryModel;
import app.restore.document.RestoreDocuments;
import app.restore.model.DocumentId;
import app.restore.model.IdSet;
import app.restore.model.PairLruCache;
import app.sync.SyncJob;
import t3.utils.TaskCancelledException;

public class ReconcileSyncTask extends AbstractSyncTask {

	public ReconcileSyncTask(SyncJob sync) {
		super(sync);
	}

	@Override
	protected SyncTaskResult execute(ComparisonConfig target, EncryptedStore tx, String collectionName, NanoTimeId source, MongoCollection collection) throws Exception {
		Set<String> diff = new LinkedHashSet();
		var comparer = new DocumentComparer();
		var sink = new HistoryModel(target);
		var filter = IdSet.empty();
		var changes = PairLruCache.create();
		sink.setDatabase( ChangeType.Update );
		try (var it = tx.openCheckedCursor(collectionName, source) ) {
			while (it.hasNext()) {
				// Interrupts are noticed only between batches.
				if (Thread.currentThread().isInterrupted()) {
					throw new TaskCancelledException();
				}
				List<Object> oids = new ArrayList();
				Map<DocumentId, UpdateData> updates = new HashMap();
				for (UpdateData d : (List<UpdateData>) it.nextBatch(1000)) {
					DocumentId collectionRef = d.getCollectionRef();
					// A later record with the same id in one batch replaces the earlier one in
					// this map, so only the last is applied.
					updates.put(collectionRef, d);
					oids.add(collectionRef.getId());
				}
				var cursor = collection.find(new Document("_id", new Document("$in", oids))).cursor();
				while (cursor.hasNext()) {
					Document d2 = (Document) cursor.next();
					// The live document's id looks up its update record. The rebuilt document is
					// the old side of both the change pair and the comparison.
					Document d3 = RestoreDocuments.applyDocument(updates.get(DocumentId.fromDocument(d2)), d2);
					filter.add( DocumentId.fromDocument(d2) );
					changes.put2(DocumentId.fromDocument(d2), d3, d2);
					diff.addAll(comparer.compare(d3, d2));
				}
			}
		}
		sink.setFilter(filter);
		sink.setItems(new LinkedList(diff));
		return new SyncTaskResult(sink, changes);
	}

}
