package t3.eldanex.gui.sqlexport;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.sqlexport.MigrationUnit;

/**
 * The unit's source collection or view, as the unit labels it.
 */
class SourceCollectionLabelProvider extends SqlLabelProvider {
    final ExportUnitColumn migrationPane;

    SourceCollectionLabelProvider(ExportUnitsPanel sqlTab, ExportUnitColumn migrationPane) {
        super(sqlTab);
        this.migrationPane = migrationPane;
    }

    @Override
    public StyledString getStyledText(Object element) {
        return ((MigrationUnit) element).getSourceCollectionLabel();
    }
}
