package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the selection on to the owner with no event details: its counts, then Refresh Selected
 * Item as the shortcut runs it.
 */
class DelegateSelectionListener extends SelectionAdapter {
    
    final DatabaseMenuOwner owner;
    
    DelegateSelectionListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    
    @Override
    public void widgetSelected(SelectionEvent evt) {
        owner.refreshItemCount();
        owner.refreshSelectedItem();
    }
    
}
