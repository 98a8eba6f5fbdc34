package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Open Collection Tab entry: opens a collection tab for the selected collection.
 */
class ShowConnectionTreeAdapter extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    ShowConnectionTreeAdapter(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openSelectedTab();
    }
}
