package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Current Operations entry of the tree menu: opens the current operations of the selected node's
 * server.
 */
class ActionVwAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    ActionVwAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openCurrentOpsForSelection();
    }
}
