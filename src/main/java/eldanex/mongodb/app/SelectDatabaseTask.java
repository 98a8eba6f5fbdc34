/*
 * Asynchronous task whose execute asks the stored connection for the named database; the returned
 * database object is not kept.
 */
package eldanex.mongodb.app;

import app.utils.uuid.async.AsyncTask;
import app.utils.connman.Connection2;

class SelectDatabaseTask extends AsyncTask {

    final ConnectionController controller;
    final Connection2 connection;
    final String databaseName;

    SelectDatabaseTask(ConnectionController controller, Connection2 connection, String databaseName) {
        this.controller = controller;
        this.connection = connection;
        this.databaseName = databaseName;
    }

    @Override
    public void execute() {
        connection.getDatabase(databaseName);
    }
}
