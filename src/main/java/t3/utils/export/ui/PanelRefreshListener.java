/*
 * Calls refreshPreview on the export panel for every selection event, ignoring the event details.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelRefreshListener extends SelectionAdapter {

    final ExportPanel panel;

    PanelRefreshListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.refreshPreview();
    }
}
