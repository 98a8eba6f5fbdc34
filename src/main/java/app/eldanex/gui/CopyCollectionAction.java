package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy Collection entry: puts the selected collections on the tree clipboard.
 */
class CopyCollectionAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    CopyCollectionAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyCollections();
    }
}
