package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Paste Collections entry of a connection node: pastes the copied collections onto the selected
 * connection.
 */
class PasteCollectionsListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    PasteCollectionsListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.pasteItems();
    }
}
