package t3.eldanex.gui.sqlexport;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

import t3.utils.sqlexport.MigrationUnit;

/**
 * Drops units dragged in the same table before or after the unit under the pointer; a drop below
 * the middle of a row puts them after it.
 */
class TableDropTarget extends ViewerDropAdapter {
    final ExportUnitsPanel sqlTab;

    TableDropTarget(ExportUnitsPanel sqlTab, Viewer viewer) {
        super(viewer);
        this.sqlTab = sqlTab;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        return sqlTab.dragSource != null && target instanceof MigrationUnit
                && !sqlTab.dragSource.dragged.contains(target);
    }

    @Override
    public boolean performDrop(Object data) {
        Object target = getCurrentTarget();
        if (sqlTab.dragSource == null || !(target instanceof MigrationUnit)) {
            return false;
        }
        List<MigrationUnit> moved = sqlTab.dragSource.dragged;
        if (getCurrentLocation() == LOCATION_AFTER) {
            sqlTab.model.exportConfig.moveExportUnitsAfter(moved, (MigrationUnit) target);
        } else {
            sqlTab.model.exportConfig.moveExportUnitsBefore(moved, (MigrationUnit) target);
        }
        sqlTab.model.markChanged();
        sqlTab.model.unitViewer.refresh();
        return true;
    }
}
