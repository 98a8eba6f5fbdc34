package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls refresh on the owning handler when the item is clicked.
 */
class RefreshSelectionListener extends SelectionAdapter {
    final ActionHandler owner;

    RefreshSelectionListener(ActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
    }
}
