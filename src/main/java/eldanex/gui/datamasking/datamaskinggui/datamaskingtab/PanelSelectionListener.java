/*
 * Forwards each widget selection to the dialog handler's handleSelection, ignoring the event
 * details, so the handler alone decides what a selection means.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelSelectionListener extends SelectionAdapter {

    final DialogHandler handler;

    PanelSelectionListener(final DialogHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.handler.handleSelection();
    }
}
