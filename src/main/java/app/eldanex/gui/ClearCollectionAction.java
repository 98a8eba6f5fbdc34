package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clear Collection entry. The window's cutSelectedNodes action is the one that empties the
 * selected collections after asking.
 */
class ClearCollectionAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    ClearCollectionAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.cutSelectedNodes();
    }
}
