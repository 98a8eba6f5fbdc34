package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disconnect entry of the tree menu. It runs the same action as the Disconnect shortcut of the
 * tree (refreshAll), which closes the connections behind the selection.
 */
class DisconnectAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    DisconnectAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refreshAll();
    }
}
