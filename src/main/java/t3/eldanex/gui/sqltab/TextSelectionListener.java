package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A change of the editor selection switches Run and Explain between "selection" and "statement at
 * cursor", so their tool tips are refreshed.
 */
class TextSelectionListener extends SelectionAdapter {
    final SqlTab owner;

    TextSelectionListener(SqlTab sqlTab) {
        owner = sqlTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateRunButtons();
    }
}
