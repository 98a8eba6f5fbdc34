package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Open Query Manager entry of the Load menu: opens the saved queries and the query history.
 */
class OpenQueryManagerAction extends SelectionAdapter {
    final RecentQueriesMenuListener owner;

    OpenQueryManagerAction(RecentQueriesMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        AppWindow.getInstance().openQueryManager();
    }
}
