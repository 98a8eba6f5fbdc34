/*
 * Runs the presenter's clear action each time the button is selected, without looking at the
 * event's details.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionAdapter extends SelectionAdapter {

    final TaskPresenter presenter;

    ClearSelectionAdapter(TaskPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        presenter.clear();
    }
}
