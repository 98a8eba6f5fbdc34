/*
 * Forwards a button selection to the index manager tab's onCopyIndex handler, ignoring the event
 * details; the only state kept is the tab reference.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddIndexListener extends SelectionAdapter {

    final IndexManagerTab controller;

    AddIndexListener(IndexManagerTab controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(
        final SelectionEvent event
    ) {
        controller.onCopyIndex();
    }
}
