/*
 * A selection of one database; its third constructor argument becomes the selection name.
 */
package t3.utils.export.selection;

import java.util.UUID;

public class DatabaseSelection extends BaseSelection{
    public DatabaseSelection(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
    }
}
