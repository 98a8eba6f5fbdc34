package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Server Status entry: opens the status of the selected node's server.
 */
class QueryFuture extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    QueryFuture(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openServerStatus();
    }
}
