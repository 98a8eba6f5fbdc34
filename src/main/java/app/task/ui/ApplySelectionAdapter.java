/*
 * Runs the presenter's apply action each time the button is selected; the event's details are
 * ignored.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionAdapter extends SelectionAdapter {

    final TaskPresenter presenter;

    ApplySelectionAdapter(TaskPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        presenter.apply();
    }
}
