package t3.eldanex.gui.query;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The source a reschema unit reads its documents from: one collection of a connection. The
 * connection is kept by its id so that the source can be stored with a task and found again.
 */
public class CollectionTreeNode {

    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;

    public CollectionTreeNode(UUID connectionId, String databaseName, String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /** The stored form; the id is kept as text. */
    public Map toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        map.put("databaseName", databaseName);
        map.put("collectionName", collectionName);
        return map;
    }

    protected static UUID connectionIdOf(Map map) {
        Object id = map.get("connectionId");
        return id == null ? null : UUID.fromString(id.toString());
    }

    @Override
    public String toString() {
        return databaseName + "." + collectionName;
    }
}
