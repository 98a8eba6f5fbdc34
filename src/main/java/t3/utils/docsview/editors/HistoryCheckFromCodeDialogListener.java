package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Passes the state of the history check box to the operation's override flag.
 */
class HistoryCheckFromCodeDialogListener extends SelectionAdapter {
    final Button button;

    final CodeWithScopeDialog owner;

    HistoryCheckFromCodeDialogListener(CodeWithScopeDialog owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The override changes only when the user toggles the box; open clears it beforehand, so
        // an untouched box leaves no override.
        owner.operation.setOverride(button.getSelection());
    }
}
