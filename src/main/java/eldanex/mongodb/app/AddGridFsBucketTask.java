package eldanex.mongodb.app;

import app.utils.connman.Connection2;
import app.utils.uuid.async.AbstractTask;
import t3.utils.tree.DatabaseNode;

/**
 * Runs on the UI thread after CreateGridFsBucketTask. On success the bucket node is added under
 * the database (and its GridFS tab opened); on failure the error is shown and the tree is left
 * as it was.
 */
class AddGridFsBucketTask extends AbstractTask {
    final ConnectionController actions;
    final DatabaseNode database;
    final String bucketName;
    final Connection2 connection;

    AddGridFsBucketTask(ConnectionController actions, DatabaseNode database, String bucketName, Connection2 connection) {
        this.actions = actions;
        this.database = database;
        this.bucketName = bucketName;
        this.connection = connection;
    }

    @Override
    public void run() {
        if (hasError()) {
            actions.appWindow.showCollectionError(getError());
            return;
        }
        actions.appWindow.createGridFsBucket(database, bucketName);
    }
}
