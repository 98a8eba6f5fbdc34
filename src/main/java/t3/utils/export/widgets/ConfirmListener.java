/*
 * Selection listener that forwards every selection to the onConfirm method of its ConfirmActions.
 * It also holds the SqlLoadException given to its constructor.
 */
package t3.utils.export.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.tabletree.SqlLoadException;

class ConfirmListener extends SelectionAdapter {
    final ConfirmActions actions;
    final SqlLoadException exception;

    ConfirmListener(SqlLoadException exception, ConfirmActions actions) {
        this.exception = exception;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        actions.onConfirm();
    }
}
