/*
 * JFace content provider that takes a LinkedList as the viewer input for the top-level elements
 * and follows TreeNode parent and child links below them. Any other object counts as a leaf with
 * no parent.
 */
package t3.utils.d.a;

import java.util.LinkedList;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.d.TreeNode;

class TreeContentProvider implements ITreeContentProvider
{
	@Override
	public Object[] getElements(final Object inputElement)
	{
		// Only a LinkedList input yields roots; any other input, including null or an ArrayList,
		// gives an empty tree.
		if(inputElement instanceof LinkedList) return ((LinkedList)inputElement).toArray();

		return new Object[0];
	}

	@Override
	public Object[] getChildren(final Object parentElement)
	{
		return parentElement instanceof TreeNode ? ((TreeNode)parentElement).getChildNodes() : new Object[0];
	}

	@Override
	public Object getParent(final Object element)
	{
		// A non-node element reports no parent, which the viewer treats as top level.
		return element instanceof TreeNode ? ((TreeNode)element).getParentNode() : null;
	}

	@Override
	public boolean hasChildren(final Object element)
	{
		return element instanceof TreeNode ? ((TreeNode)element).hasChildNodes() : false;
	}
}
