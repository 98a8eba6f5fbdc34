package t3.eldanex.gui.sqlexport;

import java.util.List;

import t3.utils.sqlexport.MigrationUnit;
import t3.utils.sqlexport.schema.SqlObjectName;

/**
 * The unit's mapping in short: the table its documents go to and how many child tables its
 * arrays make; units not scanned yet have no mapping.
 */
class MappingLabelProvider2 extends ExportUnitColumnBase {
    final ExportUnitColumn migrationPane;

    MappingLabelProvider2(ExportUnitsPanel sqlTab, ExportUnitColumn migrationPane) {
        super(sqlTab);
        this.migrationPane = migrationPane;
    }

    @Override
    public String getText(Object element) {
        MigrationUnit unit = (MigrationUnit) element;
        if (unit.getMongoSchemaMapping() == null) {
            return "(not scanned)";
        }
        List<SqlObjectName> tables = unit.getMongoSchemaMapping().getSqlSchema().getTables();
        String root = unit.getMongoSchemaMapping().getSqlSchema().getRootTable().getName();
        int children = tables.size() - 1;
        return children > 0 ? root + " (+" + children + (children == 1 ? " child table)" : " child tables)") : root;
    }
}
