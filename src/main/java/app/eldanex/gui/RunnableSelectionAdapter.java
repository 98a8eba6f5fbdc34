/*
 * Adapts a Runnable to SWT selection: each widgetSelected call runs the stored action once and
 * ignores the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Run a runnable in response to a selection event. */
class RunnableSelectionAdapter extends SelectionAdapter
{
    final DatabaseMenuOwner owner;
    final Runnable action;

    RunnableSelectionAdapter(DatabaseMenuOwner owner, Runnable action)
    {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent)
    {
        action.run();
    }
}
