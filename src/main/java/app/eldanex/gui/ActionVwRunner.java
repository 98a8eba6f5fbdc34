package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refresh All entry of the tree menu. It runs the same action as the Refresh All shortcut of the
 * tree (disconnectSelected), which reconnects the open connections.
 */
class ActionVwRunner extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    ActionVwRunner(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.disconnectSelected();
    }
}
