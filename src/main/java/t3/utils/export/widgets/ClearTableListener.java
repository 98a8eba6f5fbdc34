package t3.utils.export.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A click on the unset link drops the chosen table: the choose link shows again and the actions
 * are told.
 */
class ClearTableListener extends SelectionAdapter {
    final TableSelector selector;
    final TableChoiceActions actions;

    ClearTableListener(TableSelector selector, TableChoiceActions actions) {
        this.selector = selector;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        selector.showChooser();
        actions.onTableCleared();
    }
}
