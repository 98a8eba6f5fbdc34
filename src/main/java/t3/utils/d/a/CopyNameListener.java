/*
 * Selection handler that copies the label text of the tree node it was built with to the system
 * clipboard.
 */
package t3.utils.d.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ClipboardUtil;
import t3.utils.d.TreeNode;

class CopyNameListener extends SelectionAdapter
{
	final TaskTreePanel model;
	final TreeNode node;

	CopyNameListener(final TaskTreePanel model, final TreeNode node)
	{
		super();
		this.model = model;
		this.node = node;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		// This copies the node fixed at construction, not the tree's current selection, so each
		// node needs its own listener.
		ClipboardUtil.copy(node.getLabel().getString());
	}
}
