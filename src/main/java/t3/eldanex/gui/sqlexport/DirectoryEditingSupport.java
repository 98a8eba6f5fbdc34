package t3.eldanex.gui.sqlexport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TableViewer;

import t3.utils.sqlexport.MigrationUnit;
import t3.utils.swt.TableEditingSupport;

/**
 * Edits the name of the SQL file a unit writes into the target directory. A blank name is not
 * taken.
 */
class DirectoryEditingSupport extends TableEditingSupport {
    final ExportUnitsPanel sqlTab;

    DirectoryEditingSupport(ExportUnitsPanel sqlTab, TableViewer viewer) {
        super(viewer);
        this.sqlTab = sqlTab;
    }

    @Override
    protected Object getValue(Object element) {
        return StringUtils.trimToEmpty(((MigrationUnit) element).getTargetFilePath());
    }

    @Override
    protected void setValue(Object element, Object value) {
        String path = StringUtils.trimToEmpty(String.valueOf(value));
        if (path.isEmpty()) {
            return;
        }
        MigrationUnit unit = (MigrationUnit) element;
        unit.setTargetFilePath(path);
        sqlTab.model.markChanged();
        sqlTab.model.unitViewer.update(unit, null);
    }
}
