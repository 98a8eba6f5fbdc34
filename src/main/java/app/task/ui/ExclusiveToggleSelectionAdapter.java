/*
 * Keeps the range option and the fixed option mutually exclusive when the range button is clicked.
 * Selecting it turns on its start date, clears the fixed button and turns off the fixed value
 * text, the unit combo and both from and to dates. Clearing it changes no control. In both cases
 * the onChange callback runs and then the dialog is validated again.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

/** When the range button is selected, enables its date and disables the other option's controls. */
class ExclusiveToggleSelectionAdapter extends SelectionAdapter {

    final Button rangeButton;
    final DateTime startDate;
    final Button fixedButton;
    final Text fixedText;
    final Combo unitCombo;
    final DateTime fromDate;
    final DateTime toDate;
    final Runnable onChange;
    final TaskDialog dialog;

    ExclusiveToggleSelectionAdapter(TaskDialog dialog, Button rangeButton, DateTime startDate, Button fixedButton,
            Text fixedText, Combo unitCombo, DateTime fromDate, DateTime toDate, Runnable onChange) {
        this.dialog = dialog;
        this.rangeButton = rangeButton;
        this.startDate = startDate;
        this.fixedButton = fixedButton;
        this.fixedText = fixedText;
        this.unitCombo = unitCombo;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.onChange = onChange;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only the selected case changes controls; when the button is cleared, nothing is
        // re-enabled here and only the callback and validation run.
        if (rangeButton.getSelection()) {
            startDate.setEnabled(true);
            // In SWT, setSelection does not fire the fixed button's own selection listener, so its
            // dependent controls are turned off directly below.
            fixedButton.setSelection(false);
            fixedText.setEditable(false);
            fixedText.setEnabled(false);
            unitCombo.setEnabled(false);

            fromDate.setEnabled(false);
            toDate.setEnabled(false);
        }
        // onChange runs before validate, so any state it updates is seen by validation.
        onChange.run();
        dialog.validate();
    }
}
