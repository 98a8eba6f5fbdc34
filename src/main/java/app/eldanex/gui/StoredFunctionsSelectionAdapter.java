package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add / Edit Stored Functions entry of the Database menu: opens the stored functions of the
 * database selected in the tree.
 */
class StoredFunctionsSelectionAdapter extends SelectionAdapter {
    final DatabaseMenuBuilder builder;

    StoredFunctionsSelectionAdapter(DatabaseMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        builder.appWindow.openSelectedStoredFunctions();
    }
}
