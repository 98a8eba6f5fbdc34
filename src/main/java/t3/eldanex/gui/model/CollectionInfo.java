package t3.eldanex.gui.model;

import java.util.UUID;

/**
 * Where a saved query was written against: the connection (by id), the database and the
 * collection.
 */
public record CollectionInfo(UUID connectionId, String databaseName, String collectionName) {
}
