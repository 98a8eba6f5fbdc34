/*
 * Adapts a Runnable to SWT mouse events: the action runs on every mouse-up over the widget it is
 * attached to, whichever button was released.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunnableMouseAdapter extends MouseAdapter {

    final Runnable action;

    final ToolbarTab owner;


    RunnableMouseAdapter(final ToolbarTab owner, final Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void mouseUp(final MouseEvent event) {
        this.action.run();
    }
}
