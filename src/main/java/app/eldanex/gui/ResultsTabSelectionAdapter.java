package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabLocation;

/** Switches the panel to the results tab and refreshes the results. */
class ResultsTabSelectionAdapter extends SelectionAdapter
{
    final PanelOwner owner;

    ResultsTabSelectionAdapter(PanelOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The location is set before the refresh, so the refresh runs against the results tab.
        owner.tabLocation = TabLocation.RESULTS_TAB;
        owner.refreshResults();
    }
}
