package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabLocation;

/** Switches the view to the top level tab location and navigates to it. */
class TopLevelTabSelectionAdapter extends SelectionAdapter
{
    final ViewTab viewTab;

    TopLevelTabSelectionAdapter(ViewTab viewTab)
    {
        this.viewTab = viewTab;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The tab location must be set before navigating, so that navigation sees the top level
        // location.
        viewTab.tabLocation = TabLocation.TOP_LEVEL_TAB;
        viewTab.getNavigator().navigate(viewTab.getHost(), viewTab.tabGroup, viewTab.view);
    }
}
