package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Open Map-Reduce entry: opens the map-reduce editor on the selected collection.
 */
class RenameResultCallback extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    RenameResultCallback(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openMapReduceForSelection();
    }
}
