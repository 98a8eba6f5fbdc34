package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Refresh context menu item: reloads the tree from the server.
 */
class RefreshMenuListener extends SelectionAdapter {

	final CollectionTreeComposite composite;

	RefreshMenuListener(final CollectionTreeComposite composite) {
		this.composite = composite;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		composite.refresh();
	}
}
