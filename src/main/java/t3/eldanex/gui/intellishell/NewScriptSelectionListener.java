package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The toolbar's "New" item: starts an empty script in the pane. */
class NewScriptSelectionListener extends SelectionAdapter {

    final IntelliShellPane owner;

    NewScriptSelectionListener(IntelliShellPane pane) {
        owner = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.createNewScript();
    }
}
