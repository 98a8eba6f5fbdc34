package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Remove collection context menu item (see RemoveCollectionListener).
 */
class RemoveCollectionMenuListener extends SelectionAdapter {

	final CollectionTreeComposite composite;

	RemoveCollectionMenuListener(final CollectionTreeComposite composite) {
		this.composite = composite;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		composite.removeCollection();
	}
}
