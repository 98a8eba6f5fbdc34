package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Current Operations entry of the Database menu: opens the current operations of the server
 * selected in the tree.
 */
class CurrentOperationsSelectionAdapter extends SelectionAdapter {
    final DatabaseMenuBuilder builder;

    CurrentOperationsSelectionAdapter(DatabaseMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        builder.appWindow.openCurrentOpsForSelection();
    }
}
