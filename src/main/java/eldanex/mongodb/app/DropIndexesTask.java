/*
 * Drops a list of indexes on the server, one at a time. For each IndexNode it reaches the owning
 * collection through the parent node and needs a live connection. It then drops the index by name,
 * asks the connection to reload that collection, and appends the node to the caller's dropped
 * list. Errors from the reload callback are only logged.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.uuid.async.AsyncTask;
import app.utils.connman.Connection2;
import t3.utils.analytics.UsageTracker;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.IndexNode;

class DropIndexesTask extends AsyncTask {
	final ConnectionController actions;
	final List indexes;
	final List dropped;

    DropIndexesTask(ConnectionController aActions, List aList, List aDropped) {
        indexes = aList;
        actions = aActions;
        dropped = aDropped;
    }

	@Override
    public void execute() {
        // The loop stops at the first exception, so dropped holds exactly the indexes finished
        // before it. For example, a failure on the third of five indexes leaves two entries.
        for (IndexNode index : (List<IndexNode>) indexes) {
            CollectionInfo aCollInfo = index.getParentNode().getCollectionInfo(); //this is the collection node for the index
            UsageTracker.INSTANCE.logIndexDrop();
            if (aCollInfo == null) {
                throw new IllegalStateException("Couldn't determine collection of this index");
            }
            Connection2 connection = aCollInfo.getConnection();
            if (connection == null) {
                throw new IllegalStateException("Currently not connected");
            }
            MongoDatabase db = connection.getDatabase(aCollInfo.getDatabaseName());
            MongoCollection coll = db.getCollection(aCollInfo.getName());
            coll.dropIndex(index.getIndexName());
            connection.reloadCollection(index.getDatabaseName(), index.getCollectionName(),
                    Connection2.collectionKey(index.getDatabaseName(), index.getCollectionName()), e -> { if (e != null) Logger.error(e); });
            dropped.add(index);
        }
    }
}
