package app.utils.docsview.tableview;

import org.eclipse.swt.events.MouseEvent;

import app.utils.document.DocumentValue;
import app.utils.document.FieldType;

/**
 * A double click on an embedded document or array steps into it; other double clicks are passed
 * on to the view's listeners.
 */
final class TableMouseListener implements t3.utils.table.TableListener {

    final DocsTableView view;

    TableMouseListener(DocsTableView view) {
        this.view = view;
    }

    @Override
    public void onMouseDoubleClick(MouseEvent me) {
        DocumentValue value = view.getFirstSelectedValue();
        if (value != null && (value.getType() == FieldType.OBJECT || value.getType() == FieldType.ARRAY)) {
            view.insertItem(true);
            return;
        }
        view.listeners.forEach(listener -> listener.onMouseDoubleClick(me));
    }
}
