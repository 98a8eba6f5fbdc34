package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Forwards clicks on the Properties header to onColumnSort.
 */
class PropertiesSortListener extends SelectionAdapter {

    final TreeColumn column;
    final IndexManagerTab controller;

    PropertiesSortListener(IndexManagerTab controller, TreeColumn column) {
        this.controller = controller;
        this.column = column;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        controller.onColumnSort(this.column);
    }
}
