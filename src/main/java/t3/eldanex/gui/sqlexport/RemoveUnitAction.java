package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Remove button: removes the selected units from the job.
 */
class RemoveUnitAction extends SelectionAdapter {
    final ExportUnitsPanel sqlTab;
    final ExportUnitColumn migrationPane;

    RemoveUnitAction(ExportUnitsPanel sqlTab, ExportUnitColumn migrationPane) {
        this.sqlTab = sqlTab;
        this.migrationPane = migrationPane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        migrationPane.removeSelectedUnits();
    }
}
