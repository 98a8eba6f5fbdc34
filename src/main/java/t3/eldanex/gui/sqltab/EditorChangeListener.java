package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Every edit is written into the tab's saved state, so a restored session brings back the text
 * as last typed.
 */
class EditorChangeListener implements ModifyListener {
    final SqlTab owner;

    EditorChangeListener(SqlTab sqlTab) {
        owner = sqlTab;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        owner.updateTabState();
    }
}
