/*
 * Menu handler that calls onRefresh on the tab reached through the given HistoryMenuListener,
 * reading that tab at click time.
 */
package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ParentRefreshListener extends SelectionAdapter {

    final HistoryMenuListener parentTab;

    ParentRefreshListener(final HistoryMenuListener parentTab) {

        this.parentTab = parentTab;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        this.parentTab.tab.onRefresh();
    }
}
