/*
 * Asks the task type view to reload when the button is selected, ignoring the event's details.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionAdapter extends SelectionAdapter {

    final TaskTypeView view;

    ReloadSelectionAdapter(TaskTypeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.reload();
    }
}
