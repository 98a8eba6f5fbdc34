package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add Bucket entry of a buckets folder. The window's dropCollection action is the one that asks
 * for a bucket name and adds the GridFS bucket.
 */
class AddBucketAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    AddBucketAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.dropCollection();
    }
}
