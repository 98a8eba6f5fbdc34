package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Add collection context menu item (see AddCollectionListener).
 */
class AddCollectionMenuListener extends SelectionAdapter {

	final CollectionTreeComposite composite;

	AddCollectionMenuListener(final CollectionTreeComposite composite) {
		this.composite = composite;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		composite.addCollection();
	}
}
