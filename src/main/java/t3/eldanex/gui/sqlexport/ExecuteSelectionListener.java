/*
 * Forwards a button click to the owning scan panel's execute method and ignores the event details.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteSelectionListener extends SelectionAdapter {
    final ScanPanel owner;

    ExecuteSelectionListener(ScanPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.execute();
    }
}
