/*
 * Selection listener that makes the connection panel refresh on every selection event it receives.
 */
package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelSelectionAdapter extends SelectionAdapter {

    final ConnectionPanel panel;

    PanelSelectionAdapter(ConnectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.refresh();
    }
}
