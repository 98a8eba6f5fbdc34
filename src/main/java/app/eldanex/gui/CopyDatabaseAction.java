package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy Database entry: puts the selected databases on the tree clipboard.
 */
class CopyDatabaseAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    CopyDatabaseAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyDatabases();
    }
}
