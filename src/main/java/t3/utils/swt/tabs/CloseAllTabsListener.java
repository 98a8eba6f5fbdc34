/*
 * Menu action that closes every tab in its TabMenuListener's folder through
 * HelpUtils.closeAllTabs; the event itself is ignored.
 */
package t3.utils.swt.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseAllTabsListener extends SelectionAdapter {
    final TabMenuListener menuListener;

    CloseAllTabsListener(TabMenuListener mt) {
        menuListener = mt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        t3.utils.HelpUtils.closeAllTabs(menuListener.folder);
    }
}
