package t3.utils.swt.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tab menu action: Shows the tab in a window right of the main window, so both are seen side by side.
 */
class ByteLengthWeigher extends SelectionAdapter {
    final TabMenuListener menuListener;
    final AppTabItem tab;

    ByteLengthWeigher(TabMenuListener menuListener, AppTabItem tab) {
        this.menuListener = menuListener;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        TabMoves.undock(tab, org.eclipse.swt.SWT.RIGHT);
    }
}
