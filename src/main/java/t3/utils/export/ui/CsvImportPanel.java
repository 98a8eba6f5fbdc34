package t3.utils.export.ui;

import app.utils.connman.Connection2;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.export.tabs.CsvImportTab;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The CSV import tab opened from the connection tree, on the chosen database and collection.
 */
public class CsvImportPanel extends CsvImportTab {

    private CsvImportPanel(ClientHandle folder, Connection2 connection, String database, String collection) {
        super(folder, connection == null ? null : connection.getId(), database, collection, ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH);
    }

    /** The third argument (a saved task) is not used by tree-opened tabs. */
    public static CsvImportPanel create(ClientHandle folder, AppTabItem item, Object task, Connection2 connection,
            String database, String collection) {
        return new CsvImportPanel(folder, connection, database, collection);
    }
}
