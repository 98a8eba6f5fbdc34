/*
 * Creates a GridFS bucket in one database. execute resolves the database node's name on the given
 * connection and passes that database to GridFSBuckets.create, which uses the driver's default
 * bucket name; the returned bucket is not kept.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBuckets;

import app.utils.uuid.async.AsyncTask;
import app.utils.connman.Connection2;
import t3.utils.tree.DatabaseNode;

class CreateGridFsBucketTask extends AsyncTask {
	final ConnectionController actions;
    final Connection2 connection;
    final DatabaseNode database;


    CreateGridFsBucketTask(ConnectionController aActions, Connection2 aConnection, DatabaseNode aDb) {
		actions = aActions;
		connection = aConnection;
		database = aDb;
	}

	@Override
	public void execute() {
        MongoDatabase mongoDatabase = connection.getDatabase(database.getName());
        GridFSBuckets.create( mongoDatabase );
	}
}
