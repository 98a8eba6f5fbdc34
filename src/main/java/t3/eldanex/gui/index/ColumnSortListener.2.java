package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Forwards a column header click to the controller's sort handler.
 */
class ColumnSortListener extends SelectionAdapter {

    final TreeColumn column;
    final IndexManagerTab controller;

    ColumnSortListener(IndexManagerTab controller, TreeColumn column) {
        this.controller = controller;
        this.column = column;
    }

    @Override
    public void widgetSelected(
        final SelectionEvent event
    ) {
        controller.onColumnSort(this.column);
    }
}
