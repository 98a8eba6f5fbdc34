/*
 * Copies the state of the dialog's apply-to-all checkbox into its applyToAllChecked flag on each
 * toggle, so the choice can still be read once the dialog's widgets are gone.
 */
package dbtool.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyAllListener extends SelectionAdapter {
    final DatabaseClashDialog dialog;

    ApplyAllListener(DatabaseClashDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (dialog.applyToAllButton.getSelection()) {
            dialog.applyToAllChecked = true;
        } else {
            dialog.applyToAllChecked = false;
        }
    }
}
