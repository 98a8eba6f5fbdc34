package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy Collection entry of a system collection: puts the selected system collections on the tree
 * clipboard.
 */
class ProgressListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    ProgressListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copySystemCollections();
    }
}
