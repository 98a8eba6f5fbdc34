package t3.utils.tree;

import java.util.List;
import java.util.UUID;

import app.utils.connman.Connection2;

/**
 * Where copied indexes are pasted: the target collection, with the names of the indexes it already
 * has so that those are not created again.
 */
public class IndexCopyRequest {

    private final Connection2 connection;
    private final String databaseName;
    private final String collectionName;
    private final List<String> existingIndexNames;

    public IndexCopyRequest(Connection2 connection, String databaseName, String collectionName, List<String> existingIndexNames) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.existingIndexNames = existingIndexNames;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public UUID getConnectionId() {
        return connection.getId();
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public List<String> getExistingIndexNames() {
        return existingIndexNames;
    }
}
