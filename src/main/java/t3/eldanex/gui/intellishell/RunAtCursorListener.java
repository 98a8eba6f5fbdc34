/*
 * Selection handler that runs the code at the cursor in the panel held by the owning run menu
 * listener.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunAtCursorListener extends SelectionAdapter {
    final RunMenuListener owner;

    RunAtCursorListener(RunMenuListener listener) {
        owner = listener;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        owner.panel.runAtCursor();
    }
}
