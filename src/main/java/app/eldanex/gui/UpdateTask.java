package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Search in entry (value search): opens the value search for the selected node.
 */
class UpdateTask extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    UpdateTask(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openSearchForSelection();
    }
}
