package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the tooltip popup of the global toolbar button under the pointer, and closes it when the
 * pointer leaves the toolbar.
 */
class ToolBarHoverListener extends MouseTrackAdapter {

    @Override
    public void mouseHover(MouseEvent e) {
        GlobalToolBarManager.showTooltip(e);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        GlobalToolBarManager.hideTooltip();
    }
}
