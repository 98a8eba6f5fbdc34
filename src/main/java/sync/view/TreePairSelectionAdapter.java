/*
 * Selection listener bound at construction to a fixed pair of trees; each selection calls
 * syncTreeScroll with the reference tree, stored as left, before the scrolled tree, stored as
 * right.
 */
package sync.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

class TreePairSelectionAdapter extends SelectionAdapter {
    final SyncViewContainer container;
    final Tree left;
    final Tree right;

    TreePairSelectionAdapter(SyncViewContainer container, Tree refTree, Tree scrolledTree) {
        this.container = container;
        this.left = refTree;
        this.right = scrolledTree;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.container.syncTreeScroll(this.left, this.right);
    }
}
