/*
 * Selection listener that calls openUsersTabForSelection on the main menu builder's application
 * window each time its item is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UserManagerMenuAction extends SelectionAdapter {

    final MainMenuBuilder host;

    UserManagerMenuAction(MainMenuBuilder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.appWindow.openUsersTabForSelection();
    }
}
