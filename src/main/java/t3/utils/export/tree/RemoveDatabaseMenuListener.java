package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Remove database context menu item (see RemoveDatabaseListener).
 */
class RemoveDatabaseMenuListener extends SelectionAdapter {

	final CollectionTreeComposite composite;

	RemoveDatabaseMenuListener(final CollectionTreeComposite composite) {
		this.composite = composite;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		composite.removeDatabase();
	}
}
