package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Export URI entry of a connection node: shows the connection string of the selected connection.
 */
class ExportUriListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    ExportUriListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.exportUri();
    }
}
