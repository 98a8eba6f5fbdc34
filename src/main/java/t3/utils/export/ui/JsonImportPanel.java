package t3.utils.export.ui;

import app.utils.connman.Connection2;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.export.importer.JsonImportWizard;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The JSON import tab opened from the connection tree, on the chosen database and collection.
 */
public class JsonImportPanel extends JsonImportWizard {

    private JsonImportPanel(ClientHandle folder, Connection2 connection, String database, String collection) {
        super(folder, connection == null ? null : connection.getId(), database, collection, ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH);
    }

    public static JsonImportPanel create(ClientHandle folder, AppTabItem item, Connection2 connection, String database, String collection) {
        return new JsonImportPanel(folder, connection, database, collection);
    }
}
