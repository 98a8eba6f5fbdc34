package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy Bucket entry: puts the selected buckets on the tree clipboard.
 */
class CopyBucketAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    CopyBucketAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyBuckets();
    }
}
