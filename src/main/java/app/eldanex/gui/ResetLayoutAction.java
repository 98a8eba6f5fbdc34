/*
 * Selection listener that calls resetLayout on the main menu builder each time its item is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetLayoutAction extends SelectionAdapter {

    final MainMenuBuilder host;

    ResetLayoutAction(MainMenuBuilder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.resetLayout();
    }
}
