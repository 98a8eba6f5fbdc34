/*
 * On a click, takes the owner pane's alternate selection, and if that operation is removable,
 * removes it from the viewer and refreshes the view. It then turns off the cancel, log, reveal and
 * remove buttons.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteItemListener extends SelectionAdapter {
    final OperationsPane owner;
    DeleteItemListener(OperationsPane pane) {
        owner = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.getAltSelection().ifPresent(operation->{
            // An empty alternate selection or a non-removable operation leaves the viewer and
            // buttons unchanged.
            if (operation.isRemovable()) {
                owner.viewer.remove(operation);
                owner.viewer.refreshView();
                disableActionButtons();
            }
        });
    }

    private void disableActionButtons() {
        owner.cancelItem.setEnabled(false);
        owner.showLogItem.setEnabled(false);
        owner.revealItem.setEnabled(false);
        owner.removeOneItem.setEnabled(false);
    }
}
