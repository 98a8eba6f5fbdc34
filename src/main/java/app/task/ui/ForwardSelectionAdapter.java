/*
 * Adapts an SWT selection listener to an ActionHandler: the handler's consumer receives the raw
 * SelectionEvent, so the handler alone decides the behaviour.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Forwards the selection event to the handler's action. */
class ForwardSelectionAdapter extends SelectionAdapter {

    final ActionHandler handler;
    final TaskDialog page;

    ForwardSelectionAdapter(TaskDialog page, ActionHandler handler) {
        this.page = page;
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.action.accept(e);
    }
}
