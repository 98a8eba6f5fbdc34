package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu selection listener of "Open SQL": opens the SQL tab on the tree selection, with
 * "connectionTree" as the source.
 */
class ConnectionTreeSelector extends SelectionAdapter {

    final DatabaseMenuOwner host;

    ConnectionTreeSelector(DatabaseMenuOwner host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.openSqlTabForSelection("connectionTree");
    }
}
