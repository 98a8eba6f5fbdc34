package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.BucketItem;

/**
 * Open GridFS View entry: opens the files of the selected bucket in a GridFS tab.
 */
class OpenGridFsViewAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    OpenGridFsViewAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Object[] selection = owner.getSelectionData();
        if (selection != null && selection.length == 1 && selection[0] instanceof BucketItem) {
            BucketItem bucket = (BucketItem) selection[0];
            owner.appWindow.openGridFsTab(bucket.getConnection().getClient(), bucket.getDatabase().getName(), bucket.getName());
        }
    }
}
