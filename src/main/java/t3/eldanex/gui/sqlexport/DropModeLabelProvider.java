package t3.eldanex.gui.sqlexport;

import t3.utils.sqlexport.MigrationUnit;

/**
 * What happens to the unit's tables before they are created (see SqlOptionEditor).
 */
class DropModeLabelProvider extends ExportUnitColumnBase {
    final ExportUnitColumn migrationPane;

    DropModeLabelProvider(ExportUnitsPanel sqlTab, ExportUnitColumn migrationPane) {
        super(sqlTab);
        this.migrationPane = migrationPane;
    }

    @Override
    public String getText(Object element) {
        MigrationUnit unit = (MigrationUnit) element;
        return unit.getMongoSchemaMapping() == null ? "" : unit.getMongoSchemaMapping().getDropOption().getDescription();
    }
}
