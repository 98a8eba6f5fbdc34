package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Explain button shows the plan of the selected text, or of the statement at the caret.
 */
class ExplainListener extends SelectionAdapter {
    final SqlTab owner;

    ExplainListener(SqlTab sqlTab) {
        owner = sqlTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.explainStatement();
    }
}
