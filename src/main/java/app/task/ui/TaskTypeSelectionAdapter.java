/*
 * Passes the TaskType stored as data on the chosen type combo entry to the dialog's select method;
 * the cast fails if that data is anything else.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TaskTypeSelectionAdapter extends SelectionAdapter {

    final TaskDialog view;

    TaskTypeSelectionAdapter(TaskDialog view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.select((TaskType)view.typeCombo.getSelectedData());
    }
}
