/*
 * Selection handler that calls interruptShell on the pane's shell controller, with no confirmation
 * step.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellRestartListener extends SelectionAdapter {
    final IntelliShellPane owner;

    ShellRestartListener(IntelliShellPane editorpanel) {
        owner = editorpanel;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        owner.shellController.interruptShell();
    }
}
