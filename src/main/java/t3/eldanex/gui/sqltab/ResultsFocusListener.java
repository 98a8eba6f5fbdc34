package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

/**
 * While the results folder holds focus, tab traversal (focusNext/focusPrevious) pages through the
 * result tabs instead of the top-level tabs.
 */
class ResultsFocusListener extends FocusAdapter {
    final SqlTab owner;

    ResultsFocusListener(SqlTab sqlTab) {
        owner = sqlTab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.focusArea = FocusArea.RESULTS_TAB;
    }
}
