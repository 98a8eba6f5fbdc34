package t3.eldanex.gui.sqlexport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TableViewer;

import t3.utils.sqlexport.MigrationUnit;
import t3.utils.swt.TableEditingSupport;

/**
 * Edits the key name in key mode and the value name otherwise; a null value becomes the string
 * "null".
 */
class SqlCellEditor extends TableEditingSupport {
    final ExportUnitsPanel sqlTab;

    SqlCellEditor(ExportUnitsPanel sqlTab, TableViewer viewer) {
        super(viewer);
        this.sqlTab = sqlTab;
    }

    @Override
    protected void setValue(Object target, Object value) {
        MigrationUnit unit = (MigrationUnit) target;
        String name = String.valueOf(value);
        if (sqlTab.migrationPane.migration.isKeyMode()) {
            unit.setKeyName(name);
        } else
            unit.setValueName(name);

        sqlTab.migrationPane.markChanged();
        sqlTab.migrationPane.unitViewer.update(unit, null);
    }

    @Override
    protected Object getValue(Object target) {
        MigrationUnit unit = (MigrationUnit) target;
        // Trimmed, and null becomes "", so the editor never receives null.
        if (sqlTab.migrationPane.migration.isKeyMode())
            return StringUtils.trimToEmpty(unit.getKeyName());
        else
            return StringUtils.trimToEmpty(unit.getValueName());
    }
}
