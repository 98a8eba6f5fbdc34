/*
 * Selection listener that calls copySelectedItems with CompareOptions.TARGET directly on a sync
 * view; DocumentMatchPanel attaches it to its sync-to-target button.
 */
package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.metadata.CompareOptions;

public class TargetSelectionAdapter extends SelectionAdapter {
    final SyncViewContainer view;

    public TargetSelectionAdapter(SyncViewContainer view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.view.copySelectedItems(CompareOptions.TARGET);
    }
}
