package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Remove Note entry: removes the note of the selected node.
 */
class WkMenuAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    WkMenuAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.removeNote();
    }
}
