/*
 * Selection listener that asks the view of its ConnectionSideFilter to delete a document each time
 * the widget is selected.
 */
package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteSelectionAdapter extends SelectionAdapter {
    final ConnectionSideFilter filter;

    ExecuteSelectionAdapter(ConnectionSideFilter filter) {
        this.filter = filter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.filter.view.deleteDocument();
    }
}
