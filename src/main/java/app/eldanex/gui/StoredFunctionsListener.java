package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add / Edit Stored Functions entry of a database: opens the stored functions of the selected
 * database.
 */
class StoredFunctionsListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    StoredFunctionsListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.getContextMenuModel();
    }
}
