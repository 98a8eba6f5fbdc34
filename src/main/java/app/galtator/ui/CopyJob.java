package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Listener of the "Record document deletion" check box: keeps the dialog's Enable button usable
 * only while something is recorded, and follows the box in recordDeletion.
 */
class CopyJob extends SelectionAdapter {

    final GaltaTorDialog suggestDialog;

    final Button firstButton;
    final Button secondButton;

    CopyJob(final GaltaTorDialog dialog, final Button firstButton, final Button secondButton) {
        this.suggestDialog = dialog;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.suggestDialog.updateEnableState(this.firstButton, this.secondButton);
        this.suggestDialog.recordDeletion = this.firstButton.getSelection();
    }
}
