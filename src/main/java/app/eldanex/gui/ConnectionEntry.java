package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A press on the global toolbar closes its tooltip popup, which would otherwise stay over the
 * menu or dialog the button opens.
 */
class ConnectionEntry extends MouseAdapter {

    @Override
    public void mouseDown(MouseEvent e) {
        GlobalToolBarManager.hideTooltip();
    }
}
