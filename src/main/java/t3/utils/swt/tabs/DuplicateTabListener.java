/*
 * Menu action bound to one tab, wired to the Duplicate Tab entry by TabMenuListener. On selection
 * it passes the tab's content to the application window's executeFromPanel.
 */
package t3.utils.swt.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

class DuplicateTabListener extends SelectionAdapter {
    final AppTabItem tab;
    final TabMenuListener menuListener;

    DuplicateTabListener(TabMenuListener mt, AppTabItem tb) {
        menuListener = mt;
        tab = tb;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        AppWindow.getInstance().executeFromPanel(tab.getContent());
    }
}
