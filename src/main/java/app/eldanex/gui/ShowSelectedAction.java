/*
 * On selection, finds the connection tab for the owner's shell, takes its active client handle and
 * asks the application window singleton to show it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowSelectedAction extends SelectionAdapter {
    final PanelOwner owner;

    ShowSelectedAction(PanelOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        t3.utils.swt.tabs.ClientHandle handle = t3.utils.swt.tabs.ConnectionTab.findForShell(owner.getShell()).getActiveClient();
        AppWindow.getInstance().show(handle);
    }
}
