package t3.eldanex.gui.sqlexport;

import org.eclipse.jface.viewers.ColumnViewer;

import app.utils.connman.Connection2;
import t3.utils.sqlexport.MigrationUnit;
import t3.utils.swt.TreeProvider;

/**
 * Picks the unit's source collection among the collections of its database; the new collection
 * is scanned for a new mapping.
 */
class CollectionEditingSupport extends TreeProvider {
    final ExportUnitsPanel sqlTab;
    final ExportUnitColumn migrationPane;

    CollectionEditingSupport(ExportUnitsPanel sqlTab, ColumnViewer viewer, ExportUnitColumn migrationPane) {
        super(viewer);
        this.sqlTab = sqlTab;
        this.migrationPane = migrationPane;
    }

    @Override
    protected boolean canEdit(Object row) {
        Connection2 connection = migrationPane.getConnection();
        return connection != null && connection.isConnected() && ((MigrationUnit) row).getSourceDatabase() != null;
    }

    @Override
    protected Object[] getElements(Object row) {
        return migrationPane.getConnection().listCollectionNames(((MigrationUnit) row).getSourceDatabase()).toArray();
    }

    @Override
    protected Object getOptionValue(Object row) {
        return ((MigrationUnit) row).getSourceCollection();
    }

    @Override
    protected void setOptionValue(Object row, Object option) {
        MigrationUnit unit = (MigrationUnit) row;
        if (option == null || option.equals(unit.getSourceCollection())) {
            return;
        }
        unit.setSourceCollection((String) option);
        migrationPane.markChanged();
        migrationPane.rescan(unit);
    }

    @Override
    protected String getText(Object option) {
        return String.valueOf(option);
    }
}
