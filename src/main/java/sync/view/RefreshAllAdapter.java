/*
 * Refreshes the view of its ConnectionSideFilter on selection and then logs a debug line; if
 * refresh throws, the message is not logged.
 */
package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class RefreshAllAdapter extends SelectionAdapter {
    final ConnectionSideFilter filter;

    RefreshAllAdapter(ConnectionSideFilter filter) {
        this.filter = filter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.filter.view.refresh();
        Logger.debug("All refreshed");
    }
}
