package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu selection listener that moves focus to the view registered as "connectionTree".
 */
class ConnectionTreeSelector extends SelectionAdapter {

    final DatabaseMenuOwner host;

    ConnectionTreeSelector(DatabaseMenuOwner host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.focusView("connectionTree");
    }
}
