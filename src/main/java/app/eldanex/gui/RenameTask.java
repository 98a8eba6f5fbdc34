package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Rename Collection entry. The window's dropIndex action is the one that asks for the new name
 * and renames the selected collection.
 */
class RenameTask extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    RenameTask(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.dropIndex();
    }
}
