package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stored functions entry (Add / Edit Stored Functions): opens the stored functions of the
 * selected database.
 */
class InsertTask extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    InsertTask(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.getContextMenuModel();
    }
}
