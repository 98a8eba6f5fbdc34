/*
 * ConnectionPanel.fillMenu attaches this listener to its "Connect to SQL Server" menu item. Every
 * selection calls onConnect on the given actions.
 */
package t3.utils.export.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectListener extends SelectionAdapter {
    final ConnectionActions actions;
    final ConnectionPanel panel;

    ConnectListener(ConnectionPanel panel, ConnectionActions actions) {
        this.panel = panel;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        actions.onConnect();
    }
}
