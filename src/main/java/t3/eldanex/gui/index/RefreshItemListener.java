package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Refresh button: reloads the index list, keeping the current selection.
 */
class RefreshItemListener extends SelectionAdapter {

    final IndexManagerTab controller;

    RefreshItemListener(IndexManagerTab controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        controller.refreshTree(null);
    }
}
