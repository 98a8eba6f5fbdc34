/*
 * Clears every entry in the operations pane's progress viewer when its "remove all" toolbar button
 * is pressed.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {

    final OperationsPane pane;

    ClearSelectionListener(OperationsPane pane) {
        this.pane = pane;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads the pane's viewer field at click time, so it acts on whichever viewer the pane
        // currently holds.
        pane.viewer.clear();
    }
}
