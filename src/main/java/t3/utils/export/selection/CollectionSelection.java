/*
 * Narrows a selection to one collection, whose name becomes the selection name, and adds matching
 * against a CollectionSource.
 */
package t3.utils.export.selection;

import java.util.Map;
import java.util.UUID;

import t3.utils.export.source.CollectionSource;

public class CollectionSelection extends BaseSelection {
    public CollectionSelection(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
    }

    public boolean matchesCollection(CollectionSource collection) {
        // This selection's own fields are the receivers of equals, so they must be non-null.
        return connectionId.equals(collection.getConnectionId())
                && databaseName.equals(collection.getDatabaseName())
                && selectionName.equals(collection.getCollectionName());
    }

    public static CollectionSelection fromCollectionMap(Map map) {
        UUID cid = UUID.fromString((String) map.get("connectionId"));
        String db = (String) map.get("databaseName");
        // Prefers the collectionName key and falls back to selectionName, so maps written by
        // BaseSelection.toMap also load.
        String coll = map.containsKey("collectionName") ? (String) map.get("collectionName") : (String)map.get("selectionName");
        return new CollectionSelection(cid, db, coll);
    }

}
