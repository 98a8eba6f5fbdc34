package t3.utils.swt.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tab menu action: Closes the tab it was built for.
 */
class StageNode extends SelectionAdapter {
    final TabMenuListener menuListener;
    final AppTabItem tab;

    StageNode(TabMenuListener menuListener, AppTabItem tab) {
        this.menuListener = menuListener;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        TabMoves.close(java.util.List.of(tab));
    }
}
