package t3.utils.swt.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tab menu action: Moves the tab to the front of its folder.
 */
class MoveToFrontListener extends SelectionAdapter {
    final TabMenuListener menuListener;
    final AppTabItem tab;

    MoveToFrontListener(TabMenuListener menuListener, AppTabItem tab) {
        this.menuListener = menuListener;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        TabMoves.move(tab, tab.getFolder(), 0);
    }
}
