package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection2;
import t3.utils.tree.ViewItem;

/**
 * Open View With Custom Page Size entry: asks for the page size and opens the selected view with
 * it.
 */
class UpdateCallbackFromJson extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    UpdateCallbackFromJson(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Object[] selection = owner.getSelectionData();
        if (selection != null && selection.length == 1 && selection[0] instanceof ViewItem) {
            ViewItem view = (ViewItem) selection[0];
            Connection2 connection = view.getConnection();
            owner.appWindow.openViewTab(connection.getClient(), view.getDatabaseName(),
                    connection.findView(view.getDatabaseName(), view.getName()));
        }
    }
}
