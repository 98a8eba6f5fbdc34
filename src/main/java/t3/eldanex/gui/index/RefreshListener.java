/*
 * Forwards a selection event to the tab's onDropIndex handler, ignoring the event details; the
 * only state kept is the tab reference.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

    final IndexManagerTab controller;

    RefreshListener(IndexManagerTab controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(
        final SelectionEvent event
    ) {
        controller.onDropIndex();
    }
}
