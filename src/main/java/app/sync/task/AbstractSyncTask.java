/*
 * Runs a sync task on its thread. It opens the target database and collection named in the
 * comparison config, builds an EncryptedStore on that database, and lets a subclass's execute
 * compare stored records with the collection. The diff and changes that execute returns are
 * published through the job's future, and a failure completes that future exceptionally.
 */
package app.sync.task;

import com.mongodb.MongoInterruptedException;
import com.mongodb.client.MongoCollection;

import org.pmw.tinylog.Logger;

import app.cache.secure.EncryptedStore;
import app.capture.NanoTimeId;
import app.evnorio.ComparisonConfig;
import app.sync.SyncJob;
import t3.store.sqlite.pool.DatabaseKeyBuilder;
import t3.utils.TaskCancelledException;

public abstract class AbstractSyncTask implements Runnable {

	protected final SyncJob sync;

	public AbstractSyncTask(SyncJob sync) {
		this.sync = sync;
	}

	@Override
	public final void run() {
		try {
			var connection = sync.getConnection();
			var source = sync.getSource();
			var target = sync.getTarget();
			var database2 = target.getTargetConfig().getDatabaseName();
			var collectionName = target.getTargetConfig().getCollectionName();
			var mongoDatabase = connection.getDatabase(database2);
			MongoCollection collection = mongoDatabase.getCollection(collectionName);
			var tx = new EncryptedStore(new DatabaseKeyBuilder(connection, database2));
			var result = execute(target, tx, collectionName, source, collection);
			var retval = result.sink;
			var changes = result.changes;
			// withChanges must come before complete, because complete publishes a copy of the job
			// it is called on.
			sync.withChanges(changes).complete(retval);
		} catch (InterruptedException | MongoInterruptedException t) {
			Logger.error(t);
			sync.fail(new TaskCancelledException());
			Thread.currentThread().interrupt();
		} catch (Exception t) {
			Logger.error(t);
			sync.fail(t);
			Thread.currentThread().interrupt();
		}
	}

	abstract SyncTaskResult execute(ComparisonConfig target, EncryptedStore tx, String collectionName, NanoTimeId source,
			MongoCollection collection) throws Exception;

}
