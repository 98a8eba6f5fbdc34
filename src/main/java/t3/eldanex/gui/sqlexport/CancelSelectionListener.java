/*
 * Ends an action dialog as cancelled: any selection on the widget it listens to sets the owning
 * dialog's result to false.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelSelectionListener extends SelectionAdapter {

    /** The dialog. */
    final ActionDialog owner;

    CancelSelectionListener(ActionDialog owner) {
        this.owner = owner;
    }
    /** {@inheritDoc} */
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setResult(false);
    }
}
