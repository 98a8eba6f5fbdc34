/*
 * Selection listener that has the main menu builder's application window show the panel named
 * "shellMenu".
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellMenuListener extends SelectionAdapter {

    final MainMenuBuilder host;

    ShellMenuListener(MainMenuBuilder shell) {
        host = shell;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.appWindow.showPanel("shellMenu");
    }
}
