/*
 * Hides or unhides an index with a collMod command, using only the first IndexNode in the list.
 * Its database, collection and index name build, for example, {collMod: "people", index: {name:
 * "age_1", hidden: true}}. Any further nodes in the list are ignored, and an empty list fails on
 * get(0).
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import app.utils.uuid.async.AsyncTask;
import app.utils.connman.Connection2;
import t3.utils.tree.IndexNode;

class UpdateIndexHiddenTask extends AsyncTask {
	final ConnectionController actions;
    final List indexes;
	final Connection2 connection;
	final boolean hidden;


    UpdateIndexHiddenTask(ConnectionController aActions, List aList,
		Connection2 aConnection, boolean aHidden) {
		actions = aActions;
		indexes = aList;
		connection = aConnection;
		hidden = aHidden;
	}

	@Override
	public void execute() {
        String dbName = ((IndexNode) indexes.get(0)).getDatabaseName();
        String indexName = ((IndexNode) indexes.get(0)).getIndexName();
        String collName = ((IndexNode) indexes.get(0)).getCollectionName();
        MongoDatabase db = connection.getDatabase(dbName);
        Document cmdDoc = new Document();
        Document indexDoc = new Document();
        indexDoc.append("name", indexName);
        indexDoc.append( "hidden", hidden );
        cmdDoc.append("collMod", collName);
        cmdDoc.append("index", indexDoc);
        Document resDoc = db.runCommand(cmdDoc);

        // A reply that isNotOk is thrown as an IllegalArgumentException carrying the reply's JSON,
        // so the server's error text reaches whoever handles the exception.
        boolean failure = ConnectionController.isNotOk(resDoc);

        if (failure)
        {
            throw new IllegalArgumentException(resDoc.toJson());
        }
	}
}
