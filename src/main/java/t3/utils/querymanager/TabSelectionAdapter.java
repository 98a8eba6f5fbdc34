/*
 * Forwards each widget selection event to the owning HistoryTab's handleSelection, with no check
 * on which item was selected.
 */
package t3.utils.querymanager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionAdapter extends SelectionAdapter {
    final HistoryTab owner;

    TabSelectionAdapter(HistoryTab historyTab) {
        this.owner = historyTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.handleSelection();
    }
}
