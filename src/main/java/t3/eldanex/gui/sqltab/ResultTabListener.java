package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Choosing the Explain tab after a plain run explains the same statement, so the plan shown always
 * belongs to the last statement run.
 */
class ResultTabListener extends SelectionAdapter {
    final SqlTab owner;

    ResultTabListener(SqlTab sqlTab) {
        owner = sqlTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.item instanceof org.eclipse.swt.custom.CTabItem
                && ((org.eclipse.swt.custom.CTabItem) e.item).getControl() == owner.explainPanel
                && !owner.explainMode) {
            owner.explainStatement();
        }
    }
}
