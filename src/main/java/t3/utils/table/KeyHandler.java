/*
 * Passes each key press to all host listeners; for the left or right arrow key only, it then also
 * sends them onSelectionChanged.
 */
package t3.utils.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyHandler extends KeyAdapter {
    final TableContainer host;

    KeyHandler(TableContainer host) {
        this.host = host;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        host.listeners.forEach(t -> t.keyPressed(e));

        if (e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT) {
            host.listeners.forEach(t -> t.onSelectionChanged());
        }
    }
}
