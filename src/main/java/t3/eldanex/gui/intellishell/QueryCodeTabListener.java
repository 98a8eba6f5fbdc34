/*
 * Tab selection handler that brings the controller's tab to the front of its host and records the
 * opening in usage tracking.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.querycode.StageNode;
import t3.utils.analytics.UsageTracker;

class QueryCodeTabListener extends SelectionAdapter {
    final QueryTabController owner;

    QueryCodeTabListener(QueryTabController querytabcontroller) {
        super();
        owner = querytabcontroller;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        owner.tabHost.showTab(owner);
        // Logs the IntelliShell stage tab name with the code language AppWindow last used, after
        // the tab is already shown.
        UsageTracker.INSTANCE.logOpenedQueryCodeTab(StageNode.INTELLI_SHELL.getTabName(), AppWindow.getInstance().getLastCodeLanguage());
    }
}
