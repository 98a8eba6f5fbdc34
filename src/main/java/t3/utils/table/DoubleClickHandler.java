/*
 * Relays each mouse double-click on the table to every listener held by the host, passing the raw
 * mouse event.
 */
package t3.utils.table;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickHandler extends MouseAdapter {
    final TableContainer host;

    DoubleClickHandler(TableContainer host) {
        this.host = host;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent me) {
        host.listeners.forEach(t -> t.onMouseDoubleClick(me));
    }
}
