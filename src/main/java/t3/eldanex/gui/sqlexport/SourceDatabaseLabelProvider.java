package t3.eldanex.gui.sqlexport;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.sqlexport.MigrationUnit;

/**
 * The unit's source database, as the unit labels it.
 */
class SourceDatabaseLabelProvider extends SqlLabelProvider {
    final ExportUnitColumn migrationPane;

    SourceDatabaseLabelProvider(ExportUnitsPanel sqlTab, ExportUnitColumn migrationPane) {
        super(sqlTab);
        this.migrationPane = migrationPane;
    }

    @Override
    public StyledString getStyledText(Object element) {
        return ((MigrationUnit) element).getSourceDatabaseLabel();
    }
}
