package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy Bucket(s) entry of a buckets folder: puts all buckets of the folder on the tree clipboard.
 */
class CopyBucketsAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    CopyBucketsAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyBucketFolder();
    }
}
