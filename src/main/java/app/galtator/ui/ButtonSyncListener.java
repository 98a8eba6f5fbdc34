/*
 * Keeps a dialog in step with two buttons: each selection asks the dialog to refresh their enable
 * states, then copies the second button's checked state into the dialog's recordUpdate flag.
 */
package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ButtonSyncListener extends SelectionAdapter {

    final GaltaTorDialog suggestDialog;

    final Button firstButton;
    final Button secondButton;

    ButtonSyncListener(final GaltaTorDialog dialog, final Button firstButton, final Button secondButton) {

        this.suggestDialog = dialog;

        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        this.suggestDialog.updateEnableState(this.firstButton, this.secondButton);

        this.suggestDialog.recordUpdate = this.secondButton.getSelection();
    }
}
