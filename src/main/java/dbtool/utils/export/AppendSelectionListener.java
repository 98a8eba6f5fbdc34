/*
 * Radio-button listener for the database clash dialog: when its button becomes selected, it
 * switches the dialog to appending and enables OK.
 */
package dbtool.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class AppendSelectionListener extends SelectionAdapter {
    final Button button;
    final DatabaseClashDialog dialog;

    AppendSelectionListener(DatabaseClashDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // SWT radio buttons also fire when they lose selection, so only the newly chosen button
        // changes the dialog.
        if (button.getSelection()) {
            dialog.copyMode = CopyMode.APPEND;
            dialog.okButton.setEnabled(true);
        }
    }
}
