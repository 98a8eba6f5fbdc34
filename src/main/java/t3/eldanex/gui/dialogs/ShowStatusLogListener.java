/*
 * Opens the status log of the selected operation in the operations pane's viewer.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStatusLogListener extends SelectionAdapter {

    final OperationsPane pane;

    ShowStatusLogListener(OperationsPane pane) {
        this.pane = pane;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        // Does nothing when no operation is selected.
        pane.getSelectedOperation().ifPresent(b -> pane.viewer.showStatusLog(b));
    }
}
