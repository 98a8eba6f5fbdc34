/*
 * Mouse listener that opens the selection of its KeyRelationView on a double-click; single clicks
 * and other mouse events do nothing.
 */
package sync.view;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickAdapter extends MouseAdapter {
    final KeyRelationView owner;

    DoubleClickAdapter(KeyRelationView owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        this.owner.openSelected();
    }
}
