/*
 * Selection listener that calls copyArrayTo with CompareOptions.TARGET on the view of its
 * ConnectionSideFilter; the side is fixed and the event is not read.
 */
package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.metadata.CompareOptions;

class TargetActionAdapter extends SelectionAdapter {
    final ConnectionSideFilter filter;

    TargetActionAdapter(ConnectionSideFilter filter) {
        this.filter = filter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.filter.view.copyArrayTo(CompareOptions.TARGET);
    }
}
