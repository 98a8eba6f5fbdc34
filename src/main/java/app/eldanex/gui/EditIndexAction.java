package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edit Index entry: opens the index manager of the collection and starts editing the selected
 * index.
 */
class EditIndexAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    EditIndexAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openSelectedNodeTab();
    }
}
