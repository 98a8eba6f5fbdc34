/*
 * Sends a click on a column header to the shared ColumnSorter, which sets or flips the sort; the
 * event's widget is cast to TableColumn.
 */
package t3.utils.table;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

class ColumnClickHandler extends SelectionAdapter {
    final ColumnSorter sorter;

    ColumnClickHandler(ColumnSorter sorter) {
        this.sorter = sorter;
    }

    @Override
    public void widgetSelected(final SelectionEvent se) {
        sorter.toggleSort((TableColumn) se.widget);
    }
}
