/*
 * Handles mouse-up on a sidebar tab: it marks the tab as highlighted when the navigator is
 * collapsed, then runs the tab's action.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import app.eldanex.gui.AppWindow;

class TabClickListener extends MouseAdapter {

    final Runnable action;
    final SidebarTab tab;

    TabClickListener(SidebarTab tab, Runnable runnable) {
        this.tab = tab;
        action = runnable;
    }


    public void mouseUp(MouseEvent e) {
        // When the window reports itself fully loaded, the click only resets the ready flag and
        // returns, so neither the highlight nor the action takes place.
        if( AppWindow.getInstance().isFullyLoaded() ) {
            AppWindow.getInstance().setReady(false);
            return;
        }

        // The forced highlight keeps the tab highlighted after the mouse leaves, because the hover
        // listener skips tabs whose forceHighlight is set.
        if( AppWindow.getInstance().getNavigator().isCollapsed() ) {
            tab.setForceHighlight(true);
        }

        action.run();
    }
}
