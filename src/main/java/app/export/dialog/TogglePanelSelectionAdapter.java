/*
 * Selection listener that expands the connection panel on every selection it handles; it never
 * collapses it.
 */
package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TogglePanelSelectionAdapter extends SelectionAdapter {

    final ConnectionPanel panel;

    TogglePanelSelectionAdapter(ConnectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setExpanded(true);
    }
}
