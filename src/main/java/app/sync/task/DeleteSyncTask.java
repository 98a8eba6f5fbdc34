/*
 * Compares stored deletion records with the documents still present in the target collection.
 * Records are read in batches of 1000, parsed to documents keyed by id, and looked up with one $in
 * query per batch. Each match yields a filter id, an old/new pair in the change cache, and
 * comparer output merged into a diff without duplicates.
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
import app.changelog.deletion.DeletionData;
import app.evnorio.ComparisonConfig;
import t3.compare.evnorio.engine.DocumentComparer;
import app.history.HistoryModel;
import app.restore.document.DocumentParser;
import app.restore.model.DocumentId;
import app.restore.model.IdSet;
import app.restore.model.PairLruCache;
import app.sync.SyncJob;
import t3.utils.TaskCancelledException;

public class DeleteSyncTask extends AbstractSyncTask {
	
	public DeleteSyncTask(SyncJob sync) {
		super(sync);
	}

	@Override
	protected SyncTaskResult execute(ComparisonConfig target, EncryptedStore tx, String collectionName, NanoTimeId source, MongoCollection collection) throws Exception {
		Set<String> diff = new LinkedHashSet();
		var comparer = new DocumentComparer();
		var sink = new HistoryModel(target);
		var filter = IdSet.empty();
		var changes = PairLruCache.create();
		sink.setDatabase( ChangeType.Delete );
		try (var it = tx.openCursor(collectionName, source)) {
			while (it.hasNext()) {
				// Cancellation is checked only between batches, so an interrupt takes effect after
				// the current batch of up to 1000 records.
				if (Thread.currentThread().isInterrupted()) {
					throw new TaskCancelledException();
				}
				Map<DocumentId, Document> oldDocs = new HashMap();
				List<Object> oids = new ArrayList();
				for (DeletionData dc : (List<DeletionData>) it.nextBatch(1000)) {
					Document d = DocumentParser.parseDocument(dc);
					DocumentId collectionRef = DocumentId.fromDocument(d);
					oldDocs.put(collectionRef, d);
					oids.add(collectionRef.getId());
				}
				// Records whose id is no longer in the collection get no match and are left out of
				// the filter, changes and diff.
				var cursor = collection.find(new Document("_id", new Document("$in", oids))).cursor();
				while (cursor.hasNext()) {
					Document newDoc = (Document) cursor.next();
					var collectionRef2 = DocumentId.fromDocument(newDoc);
					Document oldDoc = oldDocs.remove(collectionRef2);
					var collectionRef3 = DocumentId.fromDocument(oldDoc);
					filter.add(collectionRef3);
					changes.put2(collectionRef3, oldDoc, newDoc);
					// The LinkedHashSet keeps each comparer line once, in the order first seen.
					// For example, a difference reported identically for three documents appears
					// once.
					diff.addAll(comparer.compare(oldDoc, newDoc));
				}
			}
		}
		sink.setFilter(filter);
		sink.setItems(new LinkedList(diff));
		return new SyncTaskResult(sink, changes);
	}

}
