package t3.utils.export.widgets;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Rechecks whether the panel's menu button fits each time the filler label is resized.
 */
class ShareApiConfig extends ControlAdapter {
    final ConnectionPanel panel;

    ShareApiConfig(ConnectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void controlResized(ControlEvent e) {
        panel.updateMenuButtonVisibility();
    }
}
