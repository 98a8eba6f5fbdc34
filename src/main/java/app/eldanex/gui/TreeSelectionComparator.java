/*
 * Decides whether a list of tree items matches the given items by comparing their tree paths as
 * sets, so order does not matter.
 */
package app.eldanex.gui;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;

class TreeSelectionComparator extends TreeOwner {

	final ConnectionTreeView panel;

	TreeSelectionComparator(ConnectionTreeView panel,Tree tree)
	{
		super(tree);
		this.panel=panel;
	}


	@Override
	protected boolean isSameSelection(List paths, Item[] items) {
		int n1 = paths.size();
		if (n1 != items.length)
			return false;

		Set<Object> treePaths = new HashSet<>(n1 * 2 + 1);
		for (Item item : (List<Item>) paths) {
			treePaths.add(getTreePathFromItem(item));
		}

		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() == null || !treePaths.contains(getTreePathFromItem(items[i])))
				return false;
		}

		return true;
	}
}
