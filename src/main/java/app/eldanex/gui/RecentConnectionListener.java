package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.ConnectSource;
import app.utils.connman.Connection3;

/**
 * An entry of the recent connections list of the Connect button: connects with the saved
 * settings of that connection (an open connection is only selected in the tree).
 */
class RecentConnectionListener extends SelectionAdapter {
    final Connection3 connection;

    RecentConnectionListener(Connection3 connection) {
        this.connection = connection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        GlobalToolBarManager.appWindow.getConnectionApp()
                .connectWithSource(connection.getSettings().getId(), false, ConnectSource.CONNECT);
    }
}
