package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu selection listener that has the application window open a new view like the one active
 * in the menu's tab area.
 */
class DispatchMenuAction extends SelectionAdapter {

    final MainMenuBuilder host;

    DispatchMenuAction(MainMenuBuilder shell) {
        host = shell;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.appWindow.openNewTab(host.tabHost);
    }
}
