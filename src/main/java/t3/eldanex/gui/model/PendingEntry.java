package t3.eldanex.gui.model;

import java.util.UUID;

/**
 * A collection to be shown in a collection tree before its database has been read: the tree
 * loads the database of the connection and adds the collection under it.
 */
public interface PendingEntry {

    UUID getConnectionId();

    String getDatabaseName();

    String getCollectionName();
}
