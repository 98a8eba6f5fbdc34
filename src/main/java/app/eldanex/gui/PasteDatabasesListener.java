package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Paste Databases entry of a connection node: pastes the copied databases onto the selected
 * connection.
 */
class PasteDatabasesListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    PasteDatabasesListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.pasteItems();
    }
}
