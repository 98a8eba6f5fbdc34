/*
 * Selection listener that runs the sync view's difference filter each time its widget is selected,
 * without reading the event.
 */
package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter extends SelectionAdapter {
    final SyncViewContainer view;

    ActionSelectionAdapter(SyncViewContainer view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.view.applyDifferenceFilter();
    }
}
