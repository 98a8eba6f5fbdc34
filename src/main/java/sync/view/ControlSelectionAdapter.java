/*
 * Selection listener that asks the view of its ConnectionSideFilter to edit the selected type; the
 * event itself is not read.
 */
package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControlSelectionAdapter extends SelectionAdapter {
    final ConnectionSideFilter filter;

    ControlSelectionAdapter(ConnectionSideFilter filter) {
        this.filter = filter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.filter.view.editSelectedType();
    }
}
