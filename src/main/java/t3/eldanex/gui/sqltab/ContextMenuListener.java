package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Adds the query and file save items to the editor's context menu each time it opens. Items added
 * on an earlier opening are removed first; the editor's own items (cut, copy, paste...) stay.
 */
class ContextMenuListener extends MenuAdapter {
    final SqlTab owner;
    final Menu menu;
    private int ownItems;

    ContextMenuListener(SqlTab sqlTab, Menu menu) {
        owner = sqlTab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        MenuItem[] items = menu.getItems();
        for (int i = items.length - ownItems; i < items.length; i++) {
            items[i].dispose();
        }
        int before = menu.getItemCount();
        new MenuItem(menu, org.eclipse.swt.SWT.SEPARATOR);
        owner.addSaveQueryItem(menu);
        owner.addSaveQueryAsItem(menu);
        owner.addSaveFileItem(menu);
        owner.addSaveFileAsItem(menu);
        ownItems = menu.getItemCount() - before;
    }
}
