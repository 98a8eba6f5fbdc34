/*
 * Runs when the unit combo selection changes. With the second entry chosen, a numeric value above
 * 23 is cleared. The dialog is then validated, and OK is disabled when the option is on but the
 * value or the unit is missing.
 */
package app.task.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.WidgetUtils;

/** Ensure hours are valid if combo selection is changed. */
class TimeFieldSelectionAdapter extends SelectionAdapter {

    final Combo unitCombo;
    final Text valueText;
    final Button enableButton;
    final TaskDialog dialog;

    TimeFieldSelectionAdapter(TaskDialog dialog, Combo unitCombo, Text valueText, Button enableButton) {
        this.dialog = dialog;
        this.unitCombo = unitCombo;
        this.valueText = valueText;
        this.enableButton = enableButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only index 1 caps the value: text "30" is cleared, while "12" or "23" is kept.
        if (unitCombo.getSelectionIndex() == 1) {
            try {
                final int i = Integer.valueOf(valueText.getText());
                // Clear the value if more than 23 was entered.
                if (i > 23)
                    valueText.setText("");
            }
            catch (NumberFormatException ex) {}
        }
        dialog.validate();
        // Running after validate keeps OK off for a missing value or unit even if validation
        // enabled it. Nothing is disabled when enableButton is unchecked or the OK button is
        // locked.
        if (enableButton.getSelection() && (StringUtils.isEmpty(valueText.getText()) || unitCombo.getSelectionIndex() == -1) &&
                !WidgetUtils.isLocked(dialog.okButton))
            dialog.okButton.setEnabled(false);
    }
}
