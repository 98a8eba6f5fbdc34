package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Choosing the Result tab runs the pending statement: executeQuery only runs it at once when that
 * tab is already visible, otherwise it waits for this selection.
 */
class ResultsFolderListener extends SelectionAdapter {
    final SqlTab owner;

    ResultsFolderListener(SqlTab sqlTab) {
        owner = sqlTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.item == owner.resultItem) {
            owner.showResults();
        }
    }
}
