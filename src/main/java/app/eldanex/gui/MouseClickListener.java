package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double click on a tree node runs its default action (opening the collection, the shell, the
 * GridFS view... as the preferences say).
 */
class MouseClickListener extends MouseAdapter {
    final DatabaseMenuOwner owner;

    MouseClickListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        // only the left button opens; other buttons keep their own meaning
        if (e.button == 1) {
            owner.activateSelected();
        }
    }

    @Override
    public void mouseDown(MouseEvent e) {
        owner.closeStatsPopup();
    }
}
