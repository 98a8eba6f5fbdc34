/*
 * Validates the dialog again on each edit of the name text, but only once a type has been picked
 * in the type combo. An index of -1 means no type is picked, so edits made before that do nothing.
 */
package app.task.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.WidgetUtils;

/** Revalidates the dialog and disables the OK button while the text is empty. */
class NameFieldModifyListener implements ModifyListener {

    final Text text;
    final TaskDialog dialog;

    NameFieldModifyListener(TaskDialog d, Text t) {
        dialog = d;
        text = t;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        if (dialog.typeCombo.getSelectionIndex() != -1) {
            dialog.validate();
            // This runs after validate, so an empty name leaves OK disabled even if validation
            // enabled it; it is skipped when WidgetUtils reports the OK button as locked.
            if (StringUtils.isEmpty(text.getText()) && !WidgetUtils.isLocked(dialog.okButton))
                dialog.okButton.setEnabled(false);
        }
    }
}
