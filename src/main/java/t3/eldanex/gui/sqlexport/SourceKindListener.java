package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The target kind combo: item 0 exports to an SQL server, item 1 writes SQL files into a
 * directory. The job is told, which shows the matching target panel.
 */
class SourceKindListener extends SelectionAdapter {
    final ExportUnitsPanel sqlTab;
    final ExportUnitColumn migrationPane;

    SourceKindListener(ExportUnitsPanel sqlTab, ExportUnitColumn migrationPane) {
        this.sqlTab = sqlTab;
        this.migrationPane = migrationPane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean toServer = sqlTab.sourceKindCombo.getSelectionIndex() == 0;
        if (toServer != migrationPane.exportConfig.isExportToServer()) {
            migrationPane.exportConfig.setExportToServer(toServer);
            sqlTab.updateTargetEditing();
            migrationPane.markChanged();
        }
    }
}
