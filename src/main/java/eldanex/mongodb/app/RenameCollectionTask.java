/*
 * Renames a collection on the server and then in the local encrypted store. execute renames it
 * within the same database. It then opens an EncryptedStore keyed by the collection's connection
 * and database name and renames the stored entry to match.
 */
package eldanex.mongodb.app;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.RenameCollectionOptions;

import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;
import t3.store.sqlite.pool.DatabaseKeyBuilder;
import app.utils.uuid.async.AsyncTask;
import app.utils.connman.Connection2;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.DatabaseNode;

class RenameCollectionTask extends AsyncTask {
	final ConnectionController actions;
	final Connection2 connection;
	final DatabaseNode database;
	final CollectionInfo collection;
    final String newName;


    RenameCollectionTask(ConnectionController aActions, Connection2 aConnection, DatabaseNode aDb,
        CollectionInfo aColl, String aName) {
		actions = aActions;
		connection = aConnection;
		database = aDb;
		collection = aColl;
		newName = aName;
	}

	@Override
	public void execute() {
        MongoDatabase mongoDatabase = connection.getDatabase(database.getName());
        MongoCollection mongoCollection = mongoDatabase.getCollection(collection.getName());
        // dropTarget(false) keeps any existing collection with the new name. In that case the
        // server rejects the rename, the call throws, and the store step never runs.
        mongoCollection.renameCollection( new MongoNamespace(database.getName(), newName),
                new RenameCollectionOptions().dropTarget(false) );

        try
        {
            CollectionInfo collInfo = collection;
            DatabaseKeyBuilder keyBuilder = new DatabaseKeyBuilder(collInfo.getConnection(), mongoDatabase.getName());
            EncryptedStore store = new EncryptedStore(keyBuilder);
            store.renameCollection(collInfo.getName(), newName);
        }
        catch (StoreException e)
        {
            // A store failure is rethrown unchecked, but by then the server-side rename has
            // already happened.
            throw new RuntimeException(e);
        }

	}
}
