/*
 * Relays a click on a tree column header to the tab's onColumnSort. Each instance is bound to the
 * single column given at construction, so the tab learns which header was clicked.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class HeaderSortListener extends SelectionAdapter {

    final TreeColumn column;
    final IndexManagerTab controller;

    HeaderSortListener(IndexManagerTab controller, TreeColumn column) {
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
