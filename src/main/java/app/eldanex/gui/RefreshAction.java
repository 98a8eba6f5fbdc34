/*
 * Asks the main controller to refresh the selected item each time the menu or tool item is
 * selected, ignoring the event details.
 */
package app.eldanex.gui;

import t3.eldanex.gui.MainController;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshAction extends SelectionAdapter {
    final MainController window;

    RefreshAction(MainController window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.refreshSelectedItem();
    }
}
