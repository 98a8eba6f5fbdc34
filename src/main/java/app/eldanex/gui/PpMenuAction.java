package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * DB Statistics entry: opens the statistics of the selected database.
 */
class PpMenuAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    PpMenuAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openDatabaseStats();
    }
}
