/*
 * Selection listener that calls showWelcomePage on the main menu builder each time its item is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WelcomePageAction extends SelectionAdapter {

    final MainMenuBuilder host;

    WelcomePageAction(MainMenuBuilder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.showWelcomePage();
    }
}
