package t3.utils.export.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Disconnect item of the panel's menu; the same action as the disconnect link.
 */
class ScopedPropertyStore extends SelectionAdapter {
    final ConnectionPanel panel;
    final ConnectionActions actions;

    ScopedPropertyStore(ConnectionPanel panel, ConnectionActions actions) {
        this.panel = panel;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        actions.onDisconnect();
    }
}
