package t3.utils.export.ui.sql;

import app.utils.connman.Connection2;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.export.tabs.SqlImportTab;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The SQL import tab opened from the connection tree, on the chosen database and collection.
 */
public class SqlImportPanel extends SqlImportTab {

    private SqlImportPanel(ClientHandle folder, Connection2 connection, String database, String collection) {
        super(folder, connection == null ? null : connection.getId(), database, collection,
                ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH, null);
    }

    public static SqlImportPanel create(ClientHandle folder, AppTabItem item, Connection2 connection, String database,
            String collection) {
        return new SqlImportPanel(folder, connection, database, collection);
    }
}
