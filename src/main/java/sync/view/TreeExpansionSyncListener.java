/*
 * Tree viewer listener that realigns the two panes after any expand or collapse. It calls
 * syncTreeScroll with the source tree first and the target tree second, the same order
 * TreePairSelectionAdapter uses for its reference and scrolled trees.
 */
package sync.view;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class TreeExpansionSyncListener implements ITreeViewerListener {
    final SyncViewContainer owner;

    TreeExpansionSyncListener(SyncViewContainer owner) {
        this.owner = owner;
    }

    public void treeCollapsed(TreeExpansionEvent event) {
        this.owner.syncTreeScroll(this.owner.sourcePane.getTreePanel().getTree(), this.owner.targetPane.getTreePanel().getTree());
    }

    public void treeExpanded(TreeExpansionEvent event) {
        this.owner.syncTreeScroll(this.owner.sourcePane.getTreePanel().getTree(), this.owner.targetPane.getTreePanel().getTree());
    }
}
