package t3.eldanex.gui.sqlexport;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.sqlexport.MigrationUnit;

/**
 * The check state follows whether the unit is included in the job; no unit is ever grayed.
 */
class CheckStateProvider implements ICheckStateProvider {
    final ExportUnitColumn migrationPane;
    final ExportUnitsPanel sqlTab;

    CheckStateProvider(ExportUnitsPanel sqlTab, ExportUnitColumn migrationPane) {
        this.sqlTab = sqlTab;
        this.migrationPane = migrationPane;
    }

    @Override
    public boolean isChecked(Object element) {
        return ((MigrationUnit) element).isIncludedInJob();
    }

    @Override
    public boolean isGrayed(Object element) {
        return false;
    }
}
