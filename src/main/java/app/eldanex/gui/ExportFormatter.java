package app.eldanex.gui;

import java.util.Collections;
import java.util.List;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disconnect All entry: closes every open connection of the tree.
 */
class ExportFormatter extends SelectionAdapter {
    final DatabaseMenuOwner owner;
    final List openedConnections;

    ExportFormatter(DatabaseMenuOwner owner, List openedConnections) {
        this.owner = owner;
        this.openedConnections = openedConnections;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.disconnectOthers(openedConnections, Collections.emptySet());
    }
}
