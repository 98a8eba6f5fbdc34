package t3.utils.swt.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tab menu action: Closes the tabs right of the tab it was built for.
 */
class ShareApiConfig extends SelectionAdapter {
    final TabMenuListener menuListener;
    final AppTabItem tab;

    ShareApiConfig(TabMenuListener menuListener, AppTabItem tab) {
        this.menuListener = menuListener;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        TabMoves.close(t3.utils.HelpUtils.tabsToRight(tab));
    }
}
