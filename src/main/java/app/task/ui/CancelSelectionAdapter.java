/*
 * Closes the dialog as cancelled when the button is selected; the return code is set before close
 * so code reading the dialog afterwards sees CANCEL.
 */
package app.task.ui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelSelectionAdapter extends SelectionAdapter {

    final TaskDialog dialog;

    CancelSelectionAdapter(TaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.setReturnCode(Window.CANCEL);
        dialog.close();
    }
}
