package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The Connect button of the global toolbar: the arrow lists the recent connections, the button
 * itself opens the connection manager.
 */
class ConnectDropDownListener extends SelectionAdapter {
    final ToolItem item;

    ConnectDropDownListener(ToolItem item) {
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        GlobalToolBarManager.hideTooltip();
        if (e.detail == SWT.ARROW) {
            GlobalToolBarManager.showRecentConnectionsMenu(item);
        } else {
            GlobalToolBarManager.appWindow.getConnectionApp().connectWithNewAllowed();
        }
    }
}
