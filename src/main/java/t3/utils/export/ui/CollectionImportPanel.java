package t3.utils.export.ui;

import app.utils.connman.Connection2;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.export.importer.CollectionImportWizard;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The import-from-collection tab opened from the connection tree, on the chosen database and
 * collection.
 */
public class CollectionImportPanel extends CollectionImportWizard {

    private CollectionImportPanel(ClientHandle folder, Connection2 connection, String database, String collection) {
        super(folder, connection == null ? null : connection.getId(), database, collection, ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH);
    }

    public static CollectionImportPanel create(ClientHandle folder, AppTabItem item, Connection2 connection, String database, String collection) {
        return new CollectionImportPanel(folder, connection, database, collection);
    }
}
