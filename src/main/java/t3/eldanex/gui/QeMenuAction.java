package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Duplicate Collection entry of the collection menu: copies the selected collection into its own
 * database under a new name, through the window's collection copy.
 */
class QeMenuAction extends SelectionAdapter {
    final MainController controller;

    QeMenuAction(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.appWindow.copySelectedCollection();
    }
}
