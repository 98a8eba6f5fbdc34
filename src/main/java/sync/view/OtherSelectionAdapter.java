/*
 * Selection listener that asks the view of its ConnectionSideFilter to rename the selection
 * whenever its widget is selected.
 */
package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OtherSelectionAdapter extends SelectionAdapter {
    final ConnectionSideFilter filter;

    OtherSelectionAdapter(ConnectionSideFilter filter) {
        this.filter = filter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.filter.view.renameSelected();
    }
}
