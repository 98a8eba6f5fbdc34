package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The tool bar's menu is shared with the Save drop-down. Opened from the tool bar itself it offers
 * loading and saving; the Save arrow fills it with save items only before showing it.
 */
class LoadMenuListener extends MenuAdapter {
    final SqlTab owner;
    final Menu menu;

    LoadMenuListener(SqlTab sqlTab, Menu menu) {
        owner = sqlTab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        if (menu.getItemCount() > 0) {
            return;
        }
        owner.addLoadQueryItem(menu);
        owner.addSaveQueryItem(menu);
        owner.addSaveQueryAsItem(menu);
        owner.addSaveFileItem(menu);
        owner.addSaveFileAsItem(menu);
    }

    /**
     * Items are dropped once the menu has closed and its selection was handled, so the next
     * opener starts from an empty menu.
     */
    @Override
    public void menuHidden(MenuEvent e) {
        menu.getDisplay().asyncExec(() -> {
            if (!menu.isDisposed()) {
                for (MenuItem item : menu.getItems()) {
                    item.dispose();
                }
            }
        });
    }
}
