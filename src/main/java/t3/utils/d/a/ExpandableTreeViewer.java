/*
 * Tree viewer that sets up its own tree listener, a styled label provider delegating to
 * TreeLabelProvider, and the node content provider, and lets node-backed rows override requested
 * expansion.
 */
package t3.utils.d.a;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.d.TreeNode;

public class ExpandableTreeViewer extends TreeViewer
{
	public ExpandableTreeViewer(final Tree tree)
	{
		super(tree);
		addTreeListener(new ConnectionPanel(this));
		setLabelProvider(new DelegatingStyledCellLabelProvider(new TreeLabelProvider()));
		setContentProvider(new TreeContentProvider());
		// With hash lookup on, JFace maps elements to items by equals and hashCode, so those must
		// stay stable while an element is shown.
		setUseHashlookup(true);
	}

	@Override
	protected void setExpanded(final Item item, final boolean expand)
	{
		// A row with no TreeNode behind it returns null here and takes the expansion the viewer
		// asked for.
		final TreeNode node = TaskTreePanel.findNode((TreeItem)item);
		if(node != null) // rows backed by a node keep the node's own expansion state
			super.setExpanded(item, node.isExpanded());
		else
			super.setExpanded(item, expand);
	}
}
