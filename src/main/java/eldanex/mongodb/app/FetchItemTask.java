package eldanex.mongodb.app;

import org.bson.Document;

import app.utils.connman.MongoConnection;
import app.utils.uuid.async.AsyncTask;
import t3.eldanex.gui.index.tree.IndexModel;

/**
 * Reads the definition of one index by name into slot 0 of the holder. When no index has that
 * name the slot stays empty and LoadIndexInfoTask falls back to a fresh model.
 */
class FetchItemTask extends AsyncTask {
    final ConnectionController actions;
    final IndexModel[] holder;
    final MongoConnection connection;
    final String databaseName;
    final String collectionName;
    final String indexName;

    FetchItemTask(ConnectionController actions, IndexModel[] holder, MongoConnection connection, String databaseName,
                  String collectionName, String indexName) {
        this.actions = actions;
        this.holder = holder;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.indexName = indexName;
    }

    @Override
    public void execute() {
        for (Document index : connection.getDatabase(databaseName).getCollection(collectionName).listIndexes()) {
            if (indexName.equals(index.getString("name"))) {
                holder[0] = IndexModel.fromMap(index);
                return;
            }
        }
    }
}
