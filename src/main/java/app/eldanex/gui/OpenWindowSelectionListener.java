/*
 * On widget selection, calls processSelected on the app window reached through the
 * DatabaseMenuOwner, ignoring the event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenWindowSelectionListener extends SelectionAdapter {

    final DatabaseMenuOwner owner;

    OpenWindowSelectionListener(DatabaseMenuOwner menuOwner) {
        this.owner = menuOwner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.appWindow.processSelected();
    }
}
