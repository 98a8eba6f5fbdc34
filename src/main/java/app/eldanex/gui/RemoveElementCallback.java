package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy View entry: puts the selected views on the tree clipboard.
 */
class RemoveElementCallback extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    RemoveElementCallback(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyViews();
    }
}
