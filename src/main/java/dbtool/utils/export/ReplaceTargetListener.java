/*
 * Radio-button listener for the database clash dialog that selects replacing the target database
 * and enables OK.
 */
package dbtool.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ReplaceTargetListener extends SelectionAdapter {
    final Button button;
    final DatabaseClashDialog dialog;

    ReplaceTargetListener(DatabaseClashDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only the newly selected button changes the dialog; the button losing selection also
        // fires but leaves the dialog as it is.
        if (button.getSelection()) {
            dialog.copyMode = CopyMode.REPLACE_TARGET;
            dialog.okButton.setEnabled(true);
        }
    }
}
