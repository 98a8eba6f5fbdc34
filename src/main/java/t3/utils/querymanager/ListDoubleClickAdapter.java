/*
 * Forwards every double-click on the list to the owning HistoryTab's handleSelection, whichever
 * mouse position the event carries.
 */
package t3.utils.querymanager;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ListDoubleClickAdapter extends MouseAdapter {
    final HistoryTab owner;

    ListDoubleClickAdapter(HistoryTab historyTab) {
        this.owner = historyTab;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.handleSelection();
    }
}
