package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.eldanex.gui.intellishell.IntelliShellPanel;

/**
 * Refreshes the current tab. A PanelOwner is tried first, then an IntelliShellPanel; when neither
 * is found in the tab host, nothing happens.
 */
class RefreshTargetListener extends SelectionAdapter {
        
    final MainMenuBuilder builder;
    
    RefreshTargetListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    
    @Override
    public void widgetSelected (SelectionEvent arg0) {
        PanelOwner panelOwner = (PanelOwner) builder.appWindow.lookupContent(
            builder.tabHost, PanelOwner.class);
        IntelliShellPanel panelOwnerEx = (IntelliShellPanel) 
            builder.appWindow.lookupContent(builder.tabHost, IntelliShellPanel.class);
        
        if (panelOwner != null) {
            panelOwner.refreshContent();
            
        } else if (panelOwnerEx != null) {
            panelOwnerEx.refreshContent();            
        } 
    }
    
}
