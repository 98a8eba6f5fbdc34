/*
 * On selection, takes the connection tab from the owner's reference, fetches the tab it owns and
 * brings that tab forward by selecting it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class QueryManagerRefreshAction extends SelectionAdapter {
    final QueryManagerOwner owner;

    QueryManagerRefreshAction(QueryManagerOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        t3.utils.swt.tabs.AppTabItem appTab = ((t3.utils.swt.tabs.ConnectionTab) owner.tabRef.get()).getOwnedTab();
        // Nothing happens when the connection tab owns no tab.
        if (appTab != null) {
            appTab.setSelected(true);
        }
    }
}
