/*
 * Selection listener that calls toggleToolbar on the main menu builder each time its item is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleToolbarAction extends SelectionAdapter {

    final MainMenuBuilder host;

    ToggleToolbarAction(MainMenuBuilder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.toggleToolbar();
    }
}
