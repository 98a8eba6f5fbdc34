/*
 * Handles selection of the hide option for incremental execution. It asks for confirmation first
 * when the owning panel has incremental units, then sets that panel's hideIncremental flag.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.gui.dialogs.MessageDialogs;

class HideIncrementalListener extends SelectionAdapter {

    /** The owning panel. */
    final IncrementalOptionsPanel optionsOwner;

    /** The hide and keep option buttons. */
    final Button hideCheckbox;
    final Button keepCheckbox;

    HideIncrementalListener(IncrementalOptionsPanel optionsOwner, Button hideCheckbox, Button keepCheckbox) {
        this.optionsOwner = optionsOwner;
        this.hideCheckbox = hideCheckbox;
        this.keepCheckbox = keepCheckbox;
    }

    /** {@inheritDoc} */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only a checked hide box is handled; unchecking it leaves the flag as it was.
        if (!hideCheckbox.getSelection()) {
            return;
        }
        if (optionsOwner.hasIncrementalUnits) {

            if (MessageDialogs.confirm(
                    optionsOwner.getShell(), "Hide Incremental Execution",
                    "Some of your export units have Incremental Execution configured. Hiding Incremental Execution will disable "
                            + "any existing unit configuration. Would you like to continue?",
                    IDialogConstants.OK_LABEL)) {
                optionsOwner.hideIncremental = false;
            } else {
                // On refusal the selection moves back to the keep box, so the two buttons show the
                // choice that stays in force.
                optionsOwner.hideIncremental = true;
                hideCheckbox.setSelection(false);
                keepCheckbox.setSelection(true);
            }
        } else {
            // With no incremental units there is no configuration to lose, so no prompt is shown.
            optionsOwner.hideIncremental = false;
        }
    }
}
