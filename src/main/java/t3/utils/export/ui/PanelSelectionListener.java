/*
 * Calls the export panel's refreshPanel on every selection event; it differs from
 * PanelRefreshListener only in which panel method it calls.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelSelectionListener extends SelectionAdapter {

    final ExportPanel panel;
    PanelSelectionListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.refreshPanel();
    }
}
