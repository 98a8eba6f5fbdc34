/*
 * Hides the dialog through its owner's presenter when the button is selected; the event is
 * ignored.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionAdapter extends SelectionAdapter {

    final TaskDialog owner;

    RunSelectionAdapter(TaskDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.presenter.hide();
    }
}
