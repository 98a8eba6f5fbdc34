package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy Index entry: puts the selected indexes on the tree clipboard.
 */
class CopyIndexAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    CopyIndexAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyIndexes();
    }
}
