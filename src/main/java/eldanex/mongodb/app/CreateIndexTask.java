package eldanex.mongodb.app;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import org.bson.Document;

import app.utils.connman.MongoConnection;
import app.utils.uuid.async.AsyncTask;

/**
 * Creates an index on the server. When an existing index is edited (reindex), the old index is
 * dropped first, since MongoDB cannot change an index in place; droppedFlag[0] is then set so that
 * IndexUpdateTask removes the old node from the tree even if the new index fails to build.
 */
class CreateIndexTask extends AsyncTask {
    final ConnectionController actions;
    final MongoConnection connection;
    final String databaseName;
    final String collectionName;
    final boolean reindex;
    /** Name of the index being replaced; the controller hands it over in its "notes" parameter. */
    final String oldIndexName;
    final boolean[] droppedFlag;
    final Document keys;
    final IndexOptions options;
    final String indexName;

    CreateIndexTask(ConnectionController actions, MongoConnection connection, String databaseName, String collectionName,
                    boolean reindex, String oldIndexName, boolean[] droppedFlag, Document keys, IndexOptions options,
                    String indexName) {
        this.actions = actions;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.reindex = reindex;
        this.oldIndexName = oldIndexName;
        this.droppedFlag = droppedFlag;
        this.keys = keys;
        this.options = options;
        this.indexName = indexName;
    }

    @Override
    public void execute() {
        MongoCollection<Document> collection = connection.getDatabase(databaseName).getCollection(collectionName);
        if (reindex) {
            collection.dropIndex(oldIndexName);
            droppedFlag[0] = true;
        }
        collection.createIndex(keys, options);
    }
}
