/*
 * Shows a list of nodes as a two-column tree and records a conflict choice for each node. The item
 * factory and tree provider both get this composite, so they can read each node's choice through
 * resolutionFor.
 */
package app.ui.providers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import app.explorer.nodes.ResourceNode;
import t3.utils.swt.ItemFactory;
import t3.utils.swt.TreeItemsComposite;
import t3.utils.swt.TreeProvider;

public class ConflictResolutionTree extends TreeItemsComposite {
	protected final Map resolutions;
	
	
	public ConflictResolutionTree(Composite parent, List nodes) {
		super(parent, new ListDataSource(nodes));
		// Insertion order is kept, and each single map call is synchronized.
		resolutions = Collections.synchronizedMap(new LinkedHashMap<>());
    }
	

	@Override
	protected ItemFactory createItemFactory() {
		return new ItemLabelProvider(this);
	}
	
	@Override
	protected TreeProvider createTreeProvider(TreeViewer viewer) {
		return new MetadataColumnProvider(this, viewer);
	}
	
	
	@Override
	protected int getColumnCount() {
		return 2;
	}
	
	public Map getResolutions() {
		return resolutions;
	}

	final ConflictResolution resolutionFor(Object element) {
		if (element instanceof ResourceNode res) {
			// The field is unassigned until the superclass constructor returns, so this check
			// covers calls made from it. A resource node with no stored entry gets KEEP_EXISTING.
			if (resolutions != null)
				return (ConflictResolution) resolutions.getOrDefault(res.getKey(), ConflictResolution.KEEP_EXISTING);
		}
		return ConflictResolution.CANCEL; // Elements that aren't resource nodes are cancelled
	}
}
