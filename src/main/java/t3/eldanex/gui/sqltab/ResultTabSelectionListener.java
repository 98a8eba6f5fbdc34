package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.utils.analytics.UsageTracker;
import t3.utils.saved.ui.dialogs.QueryTabKind;

/**
 * Records which result tab the user opens; opening Query Code is logged with the last code
 * language, as in the other query tabs.
 */
class ResultTabSelectionListener extends SelectionAdapter {
    final SqlTab owner;

    ResultTabSelectionListener(SqlTab sqlTab) {
        owner = sqlTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.item instanceof org.eclipse.swt.custom.CTabItem
                && ((org.eclipse.swt.custom.CTabItem) e.item).getControl() == owner.codeView) {
            UsageTracker.INSTANCE.logOpenedQueryCodeTab(QueryTabKind.SQL_TAB.getTabName(), AppWindow.getInstance().getLastCodeLanguage());
        }
    }
}
