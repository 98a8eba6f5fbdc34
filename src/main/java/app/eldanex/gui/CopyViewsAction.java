package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy Views entry of a views folder: puts all views of the folder on the tree clipboard.
 */
class CopyViewsAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    CopyViewsAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyViewFolder();
    }
}
