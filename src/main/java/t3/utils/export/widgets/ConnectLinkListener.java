/*
 * ConnectionPanel attaches this listener to its "connect to a server" link. Every selection calls
 * onConnect on the given ConnectionActions.
 */
package t3.utils.export.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectLinkListener extends SelectionAdapter {
    final ConnectionActions actions;
    final ConnectionPanel panel;

    ConnectLinkListener(ConnectionPanel panel, ConnectionActions actions) {
        this.panel = panel;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        actions.onConnect();
    }
}
