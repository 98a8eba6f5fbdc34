package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Manage Roles entry: opens the roles of the selected database.
 */
class PkMenuAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    PkMenuAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openRolesTabForSelection();
    }
}
