/*
 * Passes the TaskType stored as data on the chosen secondary combo entry to the dialog's
 * selectSecondary; the cast fails if that data is anything else.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondaryTaskTypeSelectionAdapter extends SelectionAdapter {

    final TaskDialog view;

    SecondaryTaskTypeSelectionAdapter(TaskDialog view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.selectSecondary((TaskType)view.secondaryCombo.getSelectedData());
    }
}
