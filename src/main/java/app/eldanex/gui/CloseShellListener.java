/*
 * Menu selection handler that closes the main application shell from AppWindow.getShell, without
 * reading the event details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseShellListener extends SelectionAdapter {
        
    final MainMenuBuilder builder;
    
    CloseShellListener(MainMenuBuilder builder) {
        this.builder = builder;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        AppWindow.getShell().close();
    }
    
}
