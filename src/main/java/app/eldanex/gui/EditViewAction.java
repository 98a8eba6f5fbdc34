package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection2;
import t3.utils.tree.ViewItem;

/**
 * Edit View entry: opens the aggregation editor on the pipeline of the selected view.
 */
class EditViewAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    EditViewAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Object[] selection = owner.getSelectionData();
        if (selection != null && selection.length == 1 && selection[0] instanceof ViewItem) {
            ViewItem view = (ViewItem) selection[0];
            Connection2 connection = view.getConnection();
            owner.appWindow.openEditView(connection, view.getDatabaseName(),
                    connection.findView(view.getDatabaseName(), view.getName()));
        }
    }
}
