/*
 * Forwards a header click on one tree column to the owning IndexManagerTab's onColumnSort, passing
 * that column, so one instance is needed per column.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class SizeColumnSorter extends SelectionAdapter {

    final TreeColumn column;
    final IndexManagerTab handler;

    SizeColumnSorter(IndexManagerTab handler, TreeColumn column) {
        this.handler = handler;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        handler.onColumnSort(column);
    }
}
