package app.eldanex.gui;

import java.util.List;
import java.util.Set;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disconnect Others entry: closes every open connection that is not behind the selection.
 */
class ValueScope extends SelectionAdapter {
    final DatabaseMenuOwner owner;
    final List openedConnections;
    final Set keep;

    ValueScope(DatabaseMenuOwner owner, List openedConnections, Set keep) {
        this.owner = owner;
        this.openedConnections = openedConnections;
        this.keep = keep;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.disconnectOthers(openedConnections, keep);
    }
}
