/*
 * Resets the KeyRelationView's state before reopening its selection, so openSelected runs against
 * cleared state rather than whatever the last open left behind.
 */
package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionAdapter extends SelectionAdapter {
    final KeyRelationView owner;

    ReloadSelectionAdapter(KeyRelationView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.resetState();
        this.owner.openSelected();
    }
}
