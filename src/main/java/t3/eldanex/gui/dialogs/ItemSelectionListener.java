/*
 * On a click, hands the owner pane's selected operation, if there is one, to its operation model
 * as the new selection; with nothing selected it does nothing.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemSelectionListener extends SelectionAdapter {
    final OperationsPane owner;
    ItemSelectionListener(OperationsPane pane) {
        owner = pane;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.getSelectedOperation().ifPresent(operation->owner.operationModel.select(operation));
    }
}
