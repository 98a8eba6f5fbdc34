package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Add database context menu item (see AddDatabaseListener).
 */
class AddDatabaseMenuListener extends SelectionAdapter {

	final CollectionTreeComposite composite;

	AddDatabaseMenuListener(final CollectionTreeComposite composite) {
		this.composite = composite;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		composite.addDatabase();
	}
}
