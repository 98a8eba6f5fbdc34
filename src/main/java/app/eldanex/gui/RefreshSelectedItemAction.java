package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refresh Selected Item entry: connects, reloads, refreshes or reopens the selected node,
 * whichever applies first.
 */
class RefreshSelectedItemAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    RefreshSelectedItemAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refreshSelectedItem();
    }
}
