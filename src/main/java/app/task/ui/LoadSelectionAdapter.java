/*
 * Starts a load on the dialog's model when the button is selected; the event's details are not
 * used.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LoadSelectionAdapter extends SelectionAdapter {

    final TaskDialog page;

    LoadSelectionAdapter(TaskDialog page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.model.load();
    }
}
