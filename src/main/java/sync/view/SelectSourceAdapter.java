/*
 * Selection listener that calls copySelectedItems with CompareOptions.SOURCE on the view of its
 * ConnectionSideFilter each time its widget is selected; the side is fixed.
 */
package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.metadata.CompareOptions;

class SelectSourceAdapter extends SelectionAdapter {
    final ConnectionSideFilter filter;

    SelectSourceAdapter(ConnectionSideFilter filter) {
        this.filter = filter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.filter.view.copySelectedItems(CompareOptions.SOURCE);
    }
}
