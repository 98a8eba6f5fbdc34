/*
 * Feeds a JFace tree with an array of IndexNode as roots and their IndexPropertyNode lines as
 * children. The tree has two levels: getChildren and hasChildren treat only IndexNode as a parent,
 * and getParent maps only a property line back to its node.
 */
package t3.eldanex.gui.index.tree;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class IndexTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// Any other input, including a List of nodes, gives an empty tree.
		if (inputElement instanceof IndexNode[]) {
			return (IndexNode[]) inputElement;
		}
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (!(parentElement instanceof IndexNode)) {
			return new Object[0];
		}
		// Returns the children built so far, so a node shows nothing until buildChildren has run.
		return ((IndexNode) parentElement).getChildren().toArray();

	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof IndexPropertyNode) {
			return ((IndexPropertyNode) element).getParent();
		}
		// IndexNode roots and unknown elements have no parent.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof IndexNode)
			return ((IndexNode) element).getChildren().size() > 0;

		return false;
	}

}
