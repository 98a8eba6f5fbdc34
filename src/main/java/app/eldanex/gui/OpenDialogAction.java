/*
 * Asks the main controller to open its dialog each time the item it is attached to is selected;
 * the event details are ignored.
 */
package app.eldanex.gui;

import t3.eldanex.gui.MainController;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenDialogAction extends SelectionAdapter {
    final MainController window;

    OpenDialogAction(MainController window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.openDialog();
    }
}
