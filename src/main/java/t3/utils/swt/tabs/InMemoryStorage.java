package t3.utils.swt.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tab menu action: Moves the tab into a window of its own.
 */
class InMemoryStorage extends SelectionAdapter {
    final TabMenuListener menuListener;
    final AppTabItem tab;

    InMemoryStorage(TabMenuListener menuListener, AppTabItem tab) {
        this.menuListener = menuListener;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        TabMoves.undock(tab, org.eclipse.swt.SWT.NONE);
    }
}
