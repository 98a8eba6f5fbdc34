package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Hovering a node that has statistics opens their popup; leaving the tree closes it.
 */
class MouseTrackHandler extends MouseTrackAdapter {
    final DatabaseMenuOwner owner;

    MouseTrackHandler(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void mouseHover(MouseEvent e) {
        owner.showStatsPopup(e);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        owner.closeStatsPopup();
    }
}
