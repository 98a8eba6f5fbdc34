/*
 * Tool selection handler that runs the tab's enabled units and then records the run with
 * UsageTracker; if runEnabledUnits throws, no usage entry is logged.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.UsageTracker;

class RunUnitsSelectionListener extends SelectionAdapter {
    final DataMaskingTab2 tab;

    RunUnitsSelectionListener(DataMaskingTab2 tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        tab.runEnabledUnits();
        UsageTracker.INSTANCE.logRunTaskUnits("Data Masking Tab", "Run enabled units", false);
    }
}
