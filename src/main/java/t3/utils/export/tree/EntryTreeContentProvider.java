package t3.utils.export.tree;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Provides the hierarchical structure of the entry tree.
 *
 */
class EntryTreeContentProvider implements ITreeContentProvider {
	
	/**
	 * The panel that created this provider.
	 */
	final EntryTreePanel panel;
	
	/**
	 * Instantiates a new instance for the given owner.
	 * 
	 * @param panel	the panel that created this provider.
	 */
	EntryTreeContentProvider(EntryTreePanel panel) {
		this.panel = panel;
	}
	
	@Override public Object[] getElements(Object inputElement) {
		// The viewer input must be a TreeEntry array. It is returned as it is and gives the
		// top-level entries.
		return (TreeEntry[])inputElement;
	}

	@Override public Object[] getChildren(Object parentElement) {
		// A new array is built on every call.
		return ((TreeEntry)parentElement).getChildren().toArray();
	}

	@Override public Object getParent(Object element) {
		return ((TreeEntry)element).getParent();
	}

	@Override public boolean hasChildren(Object element) {
		return ((TreeEntry)element).hasChildren();
	}
}
