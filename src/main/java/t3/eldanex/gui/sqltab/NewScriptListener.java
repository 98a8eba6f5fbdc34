package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The New button clears the editor; the tab asks first when there are pending changes.
 */
class NewScriptListener extends SelectionAdapter {
    final SqlTab owner;

    NewScriptListener(SqlTab sqlTab) {
        owner = sqlTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.newScript();
    }
}
