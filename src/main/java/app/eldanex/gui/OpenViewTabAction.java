package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Open View Tab entry: opens the selected view in a tab.
 */
class OpenViewTabAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    OpenViewTabAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openView();
    }
}
