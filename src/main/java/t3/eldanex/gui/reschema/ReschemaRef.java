package t3.eldanex.gui.reschema;

import java.util.Map;
import java.util.UUID;

import t3.eldanex.gui.query.CollectionTreeNode;

/**
 * The source collection of a reschema unit as the Reschema tab keeps it: the connection's stored
 * id, not the open connection, so a saved task finds the collection again after a restart.
 */
public class ReschemaRef extends CollectionTreeNode {

    public ReschemaRef(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
    }

    /** Reads a reference back from toMap's output. */
    public static ReschemaRef fromMap(Map map) {
        return new ReschemaRef(connectionIdOf(map), (String) map.get("databaseName"), (String) map.get("collectionName"));
    }
}
