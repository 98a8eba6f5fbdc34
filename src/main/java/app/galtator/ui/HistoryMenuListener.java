package app.galtator.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Builds the history table's context menu each time it opens, with the actions the tab's toolbar
 * offers at that moment.
 */
class HistoryMenuListener extends MenuAdapter {

    final GaltaTorTab tab;
    final Menu menu;

    HistoryMenuListener(final GaltaTorTab tab, final Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        MenuItem refresh = new MenuItem(menu, SWT.PUSH);
        refresh.setText("Refresh");
        refresh.setEnabled(tab.refreshItem.getEnabled());
        refresh.addSelectionListener(new ParentRefreshListener(this));

        MenuItem restore = new MenuItem(menu, SWT.PUSH);
        restore.setText("Restore documents");
        restore.setEnabled(tab.restoreItem.getEnabled());
        restore.addSelectionListener(new DetailsListener(this));

        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("Remove from history");
        remove.setEnabled(tab.restoreItem.getEnabled());
        remove.addSelectionListener(new RefreshListener(this));
    }
}
