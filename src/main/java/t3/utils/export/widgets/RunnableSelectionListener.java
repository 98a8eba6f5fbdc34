/*
 * Turns a Runnable into an SWT selection listener that runs it on every selection.
 */
package t3.utils.export.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    final Runnable action;

    RunnableSelectionListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        action.run();
    }
}
