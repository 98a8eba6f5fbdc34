package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add Database entry of a connection node. The window's openSelected action is the one that asks
 * for the name and adds the database.
 */
class AddDatabaseAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    AddDatabaseAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openSelected();
    }
}
