/*
 * Supplies tree-item labels and editability from a shared ConflictResolutionTree. Whether an item
 * can be edited follows the enabled state of the tree's editor. The label text comes from the
 * resolution the tree holds for that element.
 */
package app.ui.providers;

import org.eclipse.jface.viewers.StyledString;

import app.explorer.nodes.TreeNode2;
import t3.utils.swt.ItemFactory;

class ItemLabelProvider extends ItemFactory {

	ItemLabelProvider(ConflictResolutionTree resolver) {
		this.resolver = resolver;
	}

	final ConflictResolutionTree resolver;

	@Override
	protected boolean canEdit(Object element) {

		return resolver.editor.isEnabled();
	}

	@Override
	protected StyledString getStyledText(Object element) {

		// Elements that are not TreeNode2 get an empty label. Containers use the folder wording of
		// their resolution, and other nodes use the plain wording.
		if (!(element instanceof TreeNode2))
			return new StyledString("");
		var folder = (TreeNode2) element;
		return new StyledString(folder.isContainer() ? resolver.resolutionFor(element).getTextToDisplayFolder()
				: resolver.resolutionFor(element).getTextToDisplay());
	}

}
