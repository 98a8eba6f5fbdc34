/*
 * Selection listener that opens the server status charts for one ReplicaQuery, fixed at
 * construction. It goes through the owning MainMenuBuilder's appWindow each time its widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.servers.ReplicaQuery;

class ConnectionSelectionAction extends SelectionAdapter {

    final ReplicaQuery connection;
    final MainMenuBuilder owner;

    ConnectionSelectionAction(MainMenuBuilder menuBuilder, ReplicaQuery query) {
        this.owner = menuBuilder;
        this.connection = query;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openServerStatusChartsFor(connection);
    }
}
