package t3.transfer;

import java.util.HashMap;
import java.util.UUID;

import dbtool.utils.export.ImportConflictMode;
import t3.spec.BsonFolderImportSpec;
import t3.utils.export.importunit.ImportTarget;

/**
 * A new, unsaved BSON folder import on a connection: the import of a mongodump folder, opened in
 * the BSON folder import tab with the folder (possibly empty) filled in and the target database
 * left to the user.
 */
public class BsonFolderSource extends BsonFolderImportSpec {

    public BsonFolderSource(String folder, UUID connectionId) {
        super(UUID.randomUUID(), "BSON Folder Import", new HashMap<>(),
                new ImportTarget(connectionId, null, null, ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH), folder);
    }
}
