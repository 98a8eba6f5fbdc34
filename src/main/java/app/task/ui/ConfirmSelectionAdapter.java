/*
 * Closes the dialog with an OK result only when validation passes. validate must run first so that
 * isValid reflects the current field values; an invalid dialog stays open.
 */
package app.task.ui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConfirmSelectionAdapter extends SelectionAdapter {

    final TaskDialog dialog;

    ConfirmSelectionAdapter(TaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.validate();
        if (dialog.isValid()) {
            dialog.setReturnCode(Window.OK);
            dialog.close();
        }
    }
}
