/*
 * Reports each table selection event to all host listeners; on Linux it also scrolls the selected
 * row into view.
 */
package t3.utils.table;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.Platform;

class TableSelectionHandler extends SelectionAdapter {

    final TableContainer host;

    TableSelectionHandler(TableContainer host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(final SelectionEvent se) {
        host.listeners.forEach(t -> t.onSelectionChanged());

        // Only a TableItem carries a row to reveal; any other or null item is ignored.
        if (Platform.isLinux() && se.item instanceof TableItem) {
            host.table.showItem((TableItem) se.item);
        }
    }
}
