package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy Name entry: copies the names of the selected nodes to the system clipboard.
 */
class CopyNameListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    CopyNameListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyNames();
    }
}
