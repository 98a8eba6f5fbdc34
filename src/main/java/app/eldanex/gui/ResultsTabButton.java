/*
 * Results-tab button whose selection records RESULTS_TAB as the owning panel's tab location.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.results.ResultsTabButtonBase;
import t3.eldanex.gui.results.ResultsTabKind;
import t3.utils.gui.TabLocation;

/**
 * Button that sets the panel's tab location to the results tab when selected.
 */
class ResultsTabButton extends ResultsTabButtonBase
{
    final PanelOwner owner;

    ResultsTabButton(PanelOwner owner, Composite parent, int style, SelectionAdapter adapter, ResultsTabKind resultsTabKind)
    {
        super(parent, style, adapter, resultsTabKind);
        this.owner = owner;
    }

    @Override
    public void onSelect()
    {
        // Only the location is set here; unlike ResultsTabSelectionAdapter, no results refresh
        // runs.
        owner.tabLocation = TabLocation.RESULTS_TAB;
    }
}
