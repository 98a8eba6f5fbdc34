package t3.eldanex.gui.sqlexport;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.connman.EditorOrigin;
import app.utils.connman.SqlConnectionManager;
import t3.utils.export.widgets.ConnectionActions;
import t3.utils.sqlexport.MigrationUnit;
import t3.veltavio.connection.SqlConnection;

/**
 * The SQL target panel's actions: connecting offers the saved SQL connections in a menu at the
 * pointer and makes the chosen one the job's target; disconnecting clears the target.
 */
class ExportModelListener implements ConnectionActions {
    final ExportUnitsPanel sqlTab;
    final ExportUnitColumn migrationPane;
    /** The target the last chosen connection gave the units, replaced when another is chosen. */
    private String lastDefault;

    ExportModelListener(ExportUnitsPanel sqlTab, ExportUnitColumn migrationPane) {
        this.sqlTab = sqlTab;
        this.migrationPane = migrationPane;
    }

    @Override
    public void onConnect() {
        Menu menu = new Menu(sqlTab.getShell(), SWT.POP_UP);
        boolean any = false;
        for (Object saved : SqlConnectionManager.getInstance().getConnections()) {
            if (!(saved instanceof SqlConnection)) {
                continue;
            }
            SqlConnection connection = (SqlConnection) saved;
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(connection.describe(true));
            item.addListener(SWT.Selection, e -> select(connection));
            any = true;
        }
        if (!any) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText("No SQL connections saved");
            item.setEnabled(false);
        }
        // A new SQL connection is made (or a saved one changed) in the SQL Connection Manager
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem manage = new MenuItem(menu, SWT.PUSH);
        manage.setText("SQL Connection Manager...");
        manage.addListener(SWT.Selection, e -> SqlConnectionManager.getInstance().openConnectionDialog(sqlTab.getShell(),
                this::select, false, false, null, EditorOrigin.OTHER));
        menu.setLocation(Display.getCurrent().getCursorLocation());
        menu.setVisible(true);
    }

    void select(SqlConnection connection) {
        String previousDefault = lastDefault;
        migrationPane.exportConfig.setTargetConnection(connection);
        migrationPane.exportConfig.setTargetConnectionId(connection.getUuid());
        // The statements are written in the target's dialect, and units with no target yet go to
        // the connection's database (MySQL/MariaDB) or the public schema (PostgreSQL), as do units
        // still on the default of the connection chosen before.
        migrationPane.exportConfig.setTargetSqlFormat(connection.getDialect());
        for (MigrationUnit unit : (List<MigrationUnit>) migrationPane.exportConfig.getExportUnits()) {
            if (StringUtils.isBlank(unit.getTargetDatabase()) || unit.getTargetDatabase().equals(previousDefault)) {
                unit.setTargetDatabase(migrationPane.exportConfig.getDefaultTargetDatabase());
            }
        }
        lastDefault = migrationPane.exportConfig.getDefaultTargetDatabase();
        migrationPane.connectionPanel.showConnection(connection);
        migrationPane.markChanged();
        migrationPane.refreshAll();
    }

    @Override
    public void onDisconnect() {
        migrationPane.exportConfig.setTargetConnection(null);
        migrationPane.exportConfig.setTargetConnectionId(null);
        migrationPane.connectionPanel.showConnectPanel();
        migrationPane.markChanged();
    }
}
