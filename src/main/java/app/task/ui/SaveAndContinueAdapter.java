/*
 * Closes the dialog with an OK result and sets the action to SaveAndContinue, so code reading the
 * dialog after it closes can tell this apart from a plain confirm. No validation runs first.
 */
package app.task.ui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveAndContinueAdapter extends SelectionAdapter {

    final TaskDialog dialog;

    SaveAndContinueAdapter(TaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.setReturnCode(Window.OK);
        dialog.action = DialogAction.SaveAndContinue;
        dialog.close();
    }
}
