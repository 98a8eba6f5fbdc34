package eldanex.mongodb.app;

import app.utils.uuid.async.AbstractTask;
import t3.utils.tree.ConnectionNode;

/**
 * Runs on the UI thread after the database handle was fetched. MongoDB creates a database only
 * when its first collection is written, so on success the database is registered with the
 * connection and shown in the tree; on failure only the error is shown.
 */
class AddDatabaseCallback extends AbstractTask {
    final ConnectionController actions;
    final ConnectionNode parent;
    final String databaseName;

    AddDatabaseCallback(ConnectionController actions, ConnectionNode parent, String databaseName) {
        this.actions = actions;
        this.parent = parent;
        this.databaseName = databaseName;
    }

    @Override
    public void run() {
        if (hasError()) {
            actions.appWindow.showAddDatabaseError(getError());
        } else {
            actions.appWindow.createDatabase(parent, databaseName);
        }
    }
}
