package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that runs the entire script of the panel behind the run menu.
 */
class RunScriptListener extends SelectionAdapter {
    final RunMenuListener owner;

    RunScriptListener(RunMenuListener listener) {
        owner = listener;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        owner.panel.run();
    }
}
