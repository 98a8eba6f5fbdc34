/*
 * Selection listener that calls showOptions on the main menu builder each time its item is
 * selected, ignoring the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreferencesMenuAction extends SelectionAdapter {

    final MainMenuBuilder host;

    PreferencesMenuAction(MainMenuBuilder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.showOptions();
    }
}
