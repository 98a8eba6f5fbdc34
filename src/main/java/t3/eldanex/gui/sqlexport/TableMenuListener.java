package t3.eldanex.gui.sqlexport;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.sqlexport.MigrationUnit;

/**
 * Rebuilds the unit table's context menu each time it is shown: scanning the selected units'
 * collections again, including or excluding them from the run, and removing them.
 */
class TableMenuListener extends MenuAdapter {
    final ExportUnitsPanel sqlTab;
    final ExportUnitColumn migrationPane;
    final Menu menu;

    TableMenuListener(ExportUnitsPanel sqlTab, ExportUnitColumn migrationPane, Menu menu) {
        this.sqlTab = sqlTab;
        this.migrationPane = migrationPane;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        List<MigrationUnit> selected = migrationPane.getSelectedUnits();

        MenuItem scan = new MenuItem(menu, SWT.PUSH);
        scan.setText("Scan Collection Again");
        scan.setImage(IconRegistry2.getIcon(IconKey.Refresh));
        scan.setEnabled(!selected.isEmpty());
        scan.addListener(SWT.Selection, event -> selected.forEach(migrationPane::rescan));

        MenuItem include = new MenuItem(menu, SWT.PUSH);
        include.setText("Include in Run");
        include.setEnabled(!selected.isEmpty());
        include.addListener(SWT.Selection, event -> setIncluded(selected, true));

        MenuItem exclude = new MenuItem(menu, SWT.PUSH);
        exclude.setText("Exclude from Run");
        exclude.setEnabled(!selected.isEmpty());
        exclude.addListener(SWT.Selection, event -> setIncluded(selected, false));

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("Remove");
        remove.setImage(IconRegistry2.getIcon(IconKey.Delete));
        remove.setEnabled(!selected.isEmpty());
        remove.addListener(SWT.Selection, event -> migrationPane.removeSelectedUnits());
    }

    private void setIncluded(List<MigrationUnit> units, boolean included) {
        for (MigrationUnit unit : units) {
            unit.setIncludedInJob(included);
        }
        migrationPane.markChanged();
        migrationPane.unitViewer.refresh();
    }
}
