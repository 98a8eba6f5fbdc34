/*
 * Adapts a Runnable to SWT selection events. Only widgetSelected runs the action, so default
 * selection keeps SelectionAdapter's empty behaviour.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionAdapter extends SelectionAdapter {

    final Runnable action;

    final ToolbarTab owner;


    RunnableSelectionAdapter(final ToolbarTab owner, final Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        this.action.run();
    }

}
