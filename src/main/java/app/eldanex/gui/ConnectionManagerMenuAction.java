/*
 * Menu selection listener that calls connectWithNewAllowed on the connection app of the main menu
 * builder's application window each time it fires.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionManagerMenuAction extends SelectionAdapter {

    final MainMenuBuilder host;

    ConnectionManagerMenuAction(MainMenuBuilder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.appWindow.getConnectionApp().connectWithNewAllowed();
    }
}
