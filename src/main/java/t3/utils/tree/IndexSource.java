package t3.utils.tree;

import app.utils.connman.Connection2;

/**
 * An index copied to the clipboard: where it is (connection, database, collection) and its name.
 */
public class IndexSource {

    private final Connection2 connection;
    private final String databaseName;
    private final String collectionName;
    private final String indexName;

    public IndexSource(Connection2 connection, String databaseName, String collectionName, String indexName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.indexName = indexName;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getIndexName() {
        return indexName;
    }
}
