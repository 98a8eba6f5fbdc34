/*
 * Selection listener for the Refresh View menu item of BaseStatsTab; each selection calls refresh
 * on the tab it holds and then logs a debug line.
 */
package t3.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

/**
 * refresh the view selection listener
 *
 */
class RefreshSelectionListener extends SelectionAdapter {

    final BaseStatsTab tab;

    RefreshSelectionListener(BaseStatsTab otab) {
        super();
        this.tab = otab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.refresh();
        Logger.debug("All refreshed");
    }

} // RefreshSelectionListener
