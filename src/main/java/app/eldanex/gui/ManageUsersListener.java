package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Manage Users entry: opens the users of the selected database.
 */
class ManageUsersListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    ManageUsersListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openUsersTabForSelection();
    }
}
