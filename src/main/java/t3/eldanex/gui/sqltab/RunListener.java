package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Run button runs the selected text, or the statement at the caret when nothing is selected.
 */
class RunListener extends SelectionAdapter {
    final SqlTab owner;

    RunListener(SqlTab sqlTab) {
        owner = sqlTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.runStatement();
    }
}
