package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Collection Statistics entry of the collection menu: opens the statistics of the selected
 * collection.
 */
class EditCallback extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    EditCallback(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openCollectionStats();
    }
}
