package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu selection listener that dispatches the active tab item to the application window.
 */
class DispatchMenuAction extends SelectionAdapter {

    final MainMenuBuilder host;

    DispatchMenuAction(MainMenuBuilder shell) {
        host = shell;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.appWindow.dispatch(host.tabHost.getActiveItem());
    }
}
