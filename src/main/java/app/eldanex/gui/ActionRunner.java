/*
 * Handles a selection by calling runPanelAction on the panel owner it was built with, whatever the
 * event carries.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionRunner extends SelectionAdapter {
    final PanelOwner owner;

    ActionRunner(PanelOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.runPanelAction();
    }
}
