package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.metadata.CompareOptions;

/**
 * Button handler that copies the items selected on the target side to the source.
 */
public class SyncToSourceAdapter extends SelectionAdapter {
    final SyncViewContainer view;

    public SyncToSourceAdapter(SyncViewContainer view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.view.copySelectedItems(CompareOptions.SOURCE);
    }
}
