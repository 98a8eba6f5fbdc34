/*
 * Menu action bound to one tab: on selection it calls HelpUtils.closeOtherTabs with that tab,
 * ignoring the event's details.
 */
package t3.utils.swt.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseOtherTabsListener extends SelectionAdapter {
    final AppTabItem tab;
    final TabMenuListener menuListener;

    CloseOtherTabsListener(TabMenuListener mt, AppTabItem tb) {
        menuListener = mt;
        tab = tb;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        t3.utils.HelpUtils.closeOtherTabs(tab);
    }
}
