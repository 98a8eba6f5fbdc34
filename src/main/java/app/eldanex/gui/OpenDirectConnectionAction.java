package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Open Direct Connection entry of a replica set member: connects to that member alone.
 */
class OpenDirectConnectionAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    OpenDirectConnectionAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.connectToReplicaMember();
    }
}
