/*
 * Table editing support for the target column of migration units. The export configuration's
 * server flag decides whether the cell reads and writes the target database or the target file
 * path. After a write, the model is marked changed and only the edited row is updated.
 */
package t3.eldanex.gui.sqlexport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TableViewer;

import t3.utils.sqlexport.MigrationUnit;
import t3.utils.swt.TableEditingSupport;

/**
 * Edits the target database of a server export and the target file path otherwise; a null value becomes the string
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
        if (sqlTab.model.exportConfig.isExportToServer()) {
            unit.setTargetDatabase(name);
        } else
            unit.setTargetFilePath(name);

        sqlTab.model.markChanged();
        // A null property list makes the viewer update every label of that row.
        sqlTab.model.unitViewer.update(unit, null);
    }

    @Override
    protected Object getValue(Object target) {
        MigrationUnit unit = (MigrationUnit) target;
        // Values are trimmed and null becomes empty, so a unit with no target shows an empty cell.
        if (sqlTab.model.exportConfig.isExportToServer())
            return StringUtils.trimToEmpty(unit.getTargetDatabase());
        else
            return StringUtils.trimToEmpty(unit.getTargetFilePath());
    }
}
