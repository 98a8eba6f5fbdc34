/*
 * Menu handler that restarts the pane's shell process after the user confirms a warning dialog.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.common.MessageDialogs;

class RestartShellListener extends SelectionAdapter {
    final IntelliShellPane owner;

    RestartShellListener(IntelliShellPane editorpanel) {
        super();
        owner = editorpanel;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        // Restart happens only when confirm returns true; declining leaves the current shell
        // process running untouched.
        if (MessageDialogs.confirm(owner.getShell(), "Restart MongoDB Shell Warning",
                "This will restart the underlying MongoDB Shell process.".concat(" Do you want to continue?"),
                "intellishell_restart_mongo_shell"))
            owner.shellController.restartShell();
    }
}
