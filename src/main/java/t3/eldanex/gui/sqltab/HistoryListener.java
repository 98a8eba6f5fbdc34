package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Query history button opens the history and bookmark manager on its history page.
 */
class HistoryListener extends SelectionAdapter {
    final SqlTab owner;

    HistoryListener(SqlTab sqlTab) {
        owner = sqlTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openHistory();
    }
}
