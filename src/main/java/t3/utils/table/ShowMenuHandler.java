/*
 * Runs a column item's click handlers in response to a selection event on the host table.
 */
package t3.utils.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ShowMenuHandler extends SelectionAdapter {

    final TableColumn2 item;
    final TableContainer host;

    ShowMenuHandler(TableContainer host, final TableColumn2 item) {
        this.host = host;
        this.item = item;
    }

    /**
     * Runs the item's click handlers unless Ctrl is held.
     */
    @Override
    public void widgetSelected(final SelectionEvent event) {
        if ((event.stateMask & SWT.CTRL) == 0) {
            // asyncExec defers the handlers until the current event has been handled, and they
            // still run on the UI thread of this display.
            Display.getCurrent().asyncExec(() -> item.forEachClickHandler(handler -> handler.onClick()));
        }
    }
}
