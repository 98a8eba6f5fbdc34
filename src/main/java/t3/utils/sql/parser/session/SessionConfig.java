package t3.utils.sql.parser.session;

import app.utils.connman.Connection2;

/**
 * What an SQL session works against: the connection, the database, and the collection the user
 * last queried, which hints are offered for first.
 */
public class SessionConfig {

    private final Connection2 connection;
    private final String database;
    private String currentCollection;

    public SessionConfig(Connection2 connection, String database, String currentCollection) {
        this.connection = connection;
        this.database = database;
        this.currentCollection = currentCollection;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCurrentCollection() {
        return currentCollection;
    }

    public void setCurrentCollection(String currentCollection) {
        this.currentCollection = currentCollection;
    }
}
