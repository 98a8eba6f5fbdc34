/*
 * Handles a selection by asking the owner's application window to open the client handle from the
 * owner's tab host.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionOpenAction extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionOpenAction(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openFor(owner.tabHost.getClientHandle());
    }
}
