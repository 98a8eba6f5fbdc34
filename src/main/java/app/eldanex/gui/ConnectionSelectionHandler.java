/*
 * Selection listener that opens the server status charts for one ReplicaQuery, fixed at
 * construction. It goes through the owning DatabaseMenuOwner's appWindow on each widget selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.servers.ReplicaQuery;

class ConnectionSelectionHandler extends SelectionAdapter {

    final ReplicaQuery connection;
    final DatabaseMenuOwner owner;

    ConnectionSelectionHandler(DatabaseMenuOwner menuOwner, ReplicaQuery query) {
        this.owner = menuOwner;
        this.connection = query;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.appWindow.openServerStatusChartsFor(connection);
    }
}
