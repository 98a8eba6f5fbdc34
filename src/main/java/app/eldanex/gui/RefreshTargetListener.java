package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.eldanex.gui.aggregation.AggregationPanel;
import t3.eldanex.gui.intellishell.IntelliShellPanel;
import t3.eldanex.gui.sqltab.SqlTab;

/**
 * Refreshes the current tab. A PanelOwner is tried first, then an IntelliShellPanel, a SQL tab (its
 * statement runs again) and an aggregation editor (its pipeline runs again); when none is found in
 * the tab host, nothing happens.
 */
class RefreshTargetListener extends SelectionAdapter {
        
    final MainMenuBuilder builder;
    
    RefreshTargetListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    
    @Override
    public void widgetSelected (SelectionEvent event) {
        PanelOwner panelOwner = (PanelOwner) builder.appWindow.lookupContent(
            builder.tabHost, PanelOwner.class);
        IntelliShellPanel intelliShellPanel = (IntelliShellPanel) 
            builder.appWindow.lookupContent(builder.tabHost, IntelliShellPanel.class);
        
        if (panelOwner != null) {
            panelOwner.refreshContent();
            
        } else if (intelliShellPanel != null) {
            intelliShellPanel.refreshContent();            
        } else if (builder.appWindow.lookupContent(builder.tabHost, SqlTab.class) != null) {
            builder.appWindow.lookupContent(builder.tabHost, SqlTab.class).refresh();
        } else if (builder.appWindow.lookupContent(builder.tabHost, AggregationPanel.class) != null) {
            builder.appWindow.lookupContent(builder.tabHost, AggregationPanel.class).runPipeline();
        } 
    }
    
}
