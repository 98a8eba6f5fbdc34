/*
 * Resets the dialog's model when the button is selected; the selection event's details are
 * ignored.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NavigateSelectionAdapter extends SelectionAdapter {

    final TaskDialog page;

    NavigateSelectionAdapter(TaskDialog page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.model.reset();
    }
}
