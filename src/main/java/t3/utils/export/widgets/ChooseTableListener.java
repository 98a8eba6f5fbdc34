package t3.utils.export.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A click on the choose link asks for a table; the actions show it once chosen.
 */
class ChooseTableListener extends SelectionAdapter {
    final TableSelector selector;
    final TableChoiceActions actions;

    ChooseTableListener(TableSelector selector, TableChoiceActions actions) {
        this.selector = selector;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        actions.onTableChosen();
    }
}
