/*
 * Forwards tree viewer expand and collapse events to the owning view's model, so the model can
 * track which resource nodes are open. Events for elements that are not a ResourceNode are
 * ignored.
 */
package app.explorer.nodes;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class ExpansionListener implements ITreeViewerListener {
	final ResourceTreeView owner;

	ExpansionListener(ResourceTreeView treeView) {
		this.owner = treeView;
	}

	public void treeCollapsed(TreeExpansionEvent event) {
		Object node = event.getElement();
		if(node instanceof ResourceNode) {
			ResourceNode resourceNode = (ResourceNode)node;
			owner.model.nodeCollapsed(resourceNode);
		}
	}

	public void treeExpanded(TreeExpansionEvent event) {
		Object node = event.getElement();
		if(node instanceof ResourceNode) {
			ResourceNode resourceNode = (ResourceNode)node;
			owner.model.nodeExpanded(resourceNode);
		}
	}
}
