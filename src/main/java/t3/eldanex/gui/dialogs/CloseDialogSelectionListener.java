/*
 * Handles the link inside the "Email not verified" dialog by closing that dialog and then showing
 * the email verification dialog if verification is still pending.
 */
package t3.eldanex.gui.dialogs;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.license.verification.EmailVerificationDialog;
import app.eldanex.gui.AppWindow;

class CloseDialogSelectionListener extends SelectionAdapter {

    /**
     * Holds the dialog that contains the link. The reference is filled only after the dialog is
     * constructed, and it is read here when the link is clicked.
     */
    final AtomicReference dialogRef;

    final EmailVerificationSelectionListener owner;


    CloseDialogSelectionListener(final EmailVerificationSelectionListener owner, final AtomicReference dialogRef) {
        this.owner = owner;
        this.dialogRef = dialogRef;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        ((Dialog)this.dialogRef.get()).close();
        EmailVerificationDialog.showIfUnverified(
                AppWindow.getShell(),
                "Refresh My Resources pane",
                "refresh My Resources pane",
                "Resource pane"
        );
    }
}
