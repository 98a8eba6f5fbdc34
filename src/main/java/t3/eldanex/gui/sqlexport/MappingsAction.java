package t3.eldanex.gui.sqlexport;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.MigrationUnit;

/**
 * The Mappings button: shows the tables the first selected unit's mapping makes, with its options
 * open, scanning its collection first when it has no mapping yet.
 */
class MappingsAction extends SelectionAdapter {
    final ExportUnitsPanel sqlTab;
    final ExportUnitColumn migrationPane;

    MappingsAction(ExportUnitsPanel sqlTab, ExportUnitColumn migrationPane) {
        this.sqlTab = sqlTab;
        this.migrationPane = migrationPane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        List<MigrationUnit> selected = migrationPane.getSelectedUnits();
        if (selected.isEmpty()) {
            return;
        }
        MigrationUnit unit = selected.get(0);
        ScanPanel panel = migrationPane.scanPanels.get(unit);
        if (panel == null) {
            return;
        }
        panel.includeButton.setSelection(true);
        panel.optionsPanel.setIncluded(true);
        panel.optionsPanel.viewCombo.select(0);
        panel.optionsPanel.selectedView = 0;
        panel.showView(0);
        if (unit.getMongoSchemaMapping() == null) {
            panel.execute();
        }
    }
}
