/*
 * Clears the SWT.HOT bit from each handled event's detail flags, so the item is drawn without its
 * hover highlight.
 */
package app.export.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DetailMaskListener implements Listener {

    final ConnectionPanel panel;

    DetailMaskListener(ConnectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void handleEvent(Event event) {
        // suppress the hover highlight
        event.detail &= ~SWT.HOT;
    }
}
