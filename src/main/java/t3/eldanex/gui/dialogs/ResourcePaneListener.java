/*
 * Handles a button in the resources pane: each press creates a new ExportSink and opens it under
 * the label "Resource pane".
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.core.model.actions.ExportSink;

class ResourcePaneListener extends SelectionAdapter {

    final MyResourcesPane owner;

    ResourcePaneListener(MyResourcesPane owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // A fresh sink is made for every click; none is kept on the listener.
        ExportSink sink = new ExportSink();
        sink.open("Resource pane");
    }
}
