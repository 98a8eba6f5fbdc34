package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add Index entry: opens the index manager of the selected collection and starts the add-index
 * wizard.
 */
class PlainItemAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    PlainItemAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.refreshSelectedNodeTab();
    }
}
