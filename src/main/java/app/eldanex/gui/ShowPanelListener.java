package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Connect entry of the empty tree menu: shows the connection manager.
 */
class ShowPanelListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    ShowPanelListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.getConnectionApp().connectSelected(false);
    }
}
