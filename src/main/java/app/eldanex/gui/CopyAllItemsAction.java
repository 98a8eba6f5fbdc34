package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy All Collections/Views/Buckets entry of a database: puts every collection, view and bucket
 * of the selected database on the tree clipboard.
 */
class CopyAllItemsAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    CopyAllItemsAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyCollection();
    }
}
