package t3.eldanex.gui.sqlexport;

import org.eclipse.jface.viewers.ColumnViewer;

import app.utils.connman.Connection2;
import t3.utils.sqlexport.MigrationUnit;
import t3.utils.swt.TreeProvider;

/**
 * Picks the unit's source database among the databases of the source connection. A new database
 * keeps the collection name and scans it again.
 */
class SourceEditingSupport extends TreeProvider {
    final ExportUnitsPanel sqlTab;
    final ExportUnitColumn migrationPane;

    SourceEditingSupport(ExportUnitsPanel sqlTab, ColumnViewer viewer, ExportUnitColumn migrationPane) {
        super(viewer);
        this.sqlTab = sqlTab;
        this.migrationPane = migrationPane;
    }

    @Override
    protected boolean canEdit(Object row) {
        Connection2 connection = migrationPane.getConnection();
        return connection != null && connection.isConnected();
    }

    @Override
    protected Object[] getElements(Object row) {
        return migrationPane.getConnection().getDatabaseNames().toArray();
    }

    @Override
    protected Object getOptionValue(Object row) {
        return ((MigrationUnit) row).getSourceDatabase();
    }

    @Override
    protected void setOptionValue(Object row, Object option) {
        MigrationUnit unit = (MigrationUnit) row;
        if (option == null || option.equals(unit.getSourceDatabase())) {
            return;
        }
        unit.setSourceDatabase((String) option);
        migrationPane.markChanged();
        migrationPane.rescan(unit);
    }

    @Override
    protected String getText(Object option) {
        return String.valueOf(option);
    }
}
