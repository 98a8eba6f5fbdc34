package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Passes the state of the history check box to the operation's override flag.
 */
class HistoryCheckFromEncryptedSecretListener extends SelectionAdapter {
    final Button button;

    final ObjectEditorDialog owner;

    HistoryCheckFromEncryptedSecretListener(ObjectEditorDialog owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The override changes only when the user toggles the box; the box's initial state is
        // never pushed to the operation.
        owner.operation.setOverride(button.getSelection());
    }
}
