package t3.utils.swt.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tab menu action: Closes the tabs left of the tab it was built for.
 */
class ExportSink extends SelectionAdapter {
    final TabMenuListener menuListener;
    final AppTabItem tab;

    ExportSink(TabMenuListener menuListener, AppTabItem tab) {
        this.menuListener = menuListener;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        TabMoves.close(t3.utils.HelpUtils.tabsToLeft(tab));
    }
}
