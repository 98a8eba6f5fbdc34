package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the save menu each time it is shown, so its items follow the pane's current state:
 * "Save script as" where saved scripts are licensed, then the file items.
 */
class MenuShowListener extends MenuAdapter {

    final IntelliShellPane owner;
    final Menu menu;
    final boolean savedScripts;

    MenuShowListener(IntelliShellPane pane, Menu menu, boolean savedScripts) {
        owner = pane;
        this.menu = menu;
        this.savedScripts = savedScripts;
    }

    @Override
    public void menuShown(MenuEvent event) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        if (savedScripts) {
            owner.addSaveScriptAsMenu(menu);
            new MenuItem(menu, SWT.SEPARATOR);
        }
        owner.addSaveFileMenu(menu);
        owner.addSaveFileAsMenu(menu);
    }
}
