package t3.eldanex.gui.sqlexport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TableViewer;

import t3.utils.sqlexport.MigrationUnit;
import t3.utils.swt.TableEditingSupport;

/**
 * Renames the table the unit's documents go to (the root table of its mapping). A blank name is
 * not taken.
 */
class MappingEditingSupport extends TableEditingSupport {
    final ExportUnitsPanel sqlTab;
    final ExportUnitColumn migrationPane;

    MappingEditingSupport(ExportUnitsPanel sqlTab, TableViewer viewer, ExportUnitColumn migrationPane) {
        super(viewer);
        this.sqlTab = sqlTab;
        this.migrationPane = migrationPane;
    }

    @Override
    protected boolean canEdit(Object element) {
        return ((MigrationUnit) element).getMongoSchemaMapping() != null;
    }

    @Override
    protected Object getValue(Object element) {
        return ((MigrationUnit) element).getMongoSchemaMapping().getSqlSchema().getRootTable().getName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        String name = StringUtils.trimToEmpty(String.valueOf(value));
        if (name.isEmpty()) {
            return;
        }
        ((MigrationUnit) element).getMongoSchemaMapping().getSqlSchema().getRootTable().setName(name);
        migrationPane.markChanged();
        migrationPane.refreshView();
    }
}
