package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A press in the tree closes the statistics popup. A double click runs the node's default action
 * through the tree's default selection (SelectionHandler), so it is not run here a second time.
 */
class MouseClickListener extends MouseAdapter {
    final DatabaseMenuOwner owner;

    MouseClickListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        owner.closeStatsPopup();
    }
}
