package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Remove Alias entry: removes the alias of the selected node.
 */
class RunActionListener2 extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    RunActionListener2(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.removeAlias();
    }
}
