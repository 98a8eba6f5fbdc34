/*
 * Immutable pair of a connection and a database name; the no-argument constructor leaves both
 * null, and isComplete is true only when both are present.
 */
package eldanex.mongodb.app;

import app.utils.connman.Connection2;

class ConnectionHolder {

    private final Connection2 connection;
    private final String databaseName;

    public ConnectionHolder(Connection2 connection, String databaseName) {
        this.connection = connection;
        this.databaseName = databaseName;
    }

    public ConnectionHolder() {
        this.connection = null;
        this.databaseName = null;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public boolean isComplete() {
        return connection != null && databaseName != null;
    }
}
