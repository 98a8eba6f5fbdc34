/*
 * ConnectionPanel attaches this listener to its "disconnect" link. Every selection calls
 * onDisconnect on the given ConnectionActions.
 */
package t3.utils.export.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisconnectListener extends SelectionAdapter {
    final ConnectionActions actions;
    final ConnectionPanel panel;

    DisconnectListener(ConnectionPanel panel, ConnectionActions actions) {
        this.panel = panel;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        actions.onDisconnect();
    }
}
