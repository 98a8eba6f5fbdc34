/*
 * Asks the main controller to run the current query each time the item it is attached to is
 * selected, ignoring the event details.
 */
package app.eldanex.gui;

import t3.eldanex.gui.MainController;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunQueryAction extends SelectionAdapter {
    final MainController window;

    RunQueryAction(MainController window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.runQuery();
    }
}
