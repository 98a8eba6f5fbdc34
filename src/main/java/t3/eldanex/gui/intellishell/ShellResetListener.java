/*
 * Selection handler that resets the owning output panel.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellResetListener extends SelectionAdapter {
    final IntelliShellOutputPanel owner;

    ShellResetListener(IntelliShellOutputPanel shellpagecontroller) {
        super();
        owner = shellpagecontroller;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        owner.reset();
    }
}
