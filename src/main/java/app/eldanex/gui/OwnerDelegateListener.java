/*
 * Forwards every widget selection to the ConnectionTreeView's disconnectUnselected, ignoring the
 * event itself.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerDelegateListener extends SelectionAdapter {

    final ConnectionTreeView owner;

    OwnerDelegateListener(ConnectionTreeView treeView) {
        this.owner = treeView;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.disconnectUnselected();
    }
}
