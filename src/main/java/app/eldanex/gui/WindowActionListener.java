package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Rename View entry. The window's deleteCollection action is the one that asks for the new name
 * and renames the selected view.
 */
class WindowActionListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    WindowActionListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.deleteCollection();
    }
}
