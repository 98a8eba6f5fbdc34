package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Paste entry of the tree menu: pastes what was last copied in the tree onto the selected node.
 */
class ActionSelectionAdapter extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    ActionSelectionAdapter(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.pasteItems();
    }
}
