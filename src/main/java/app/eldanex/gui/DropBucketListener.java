package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Drop Bucket entry: drops the selected GridFS buckets after asking.
 */
class DropBucketListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    DropBucketListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.dropBuckets();
    }
}
