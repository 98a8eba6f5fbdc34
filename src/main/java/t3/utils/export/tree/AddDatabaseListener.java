package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Add database toolbar button: prompts for a database on the selected connection.
 */
class AddDatabaseListener extends SelectionAdapter {

	final CollectionTreeComposite composite;

	AddDatabaseListener(final CollectionTreeComposite composite) {
		this.composite = composite;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		composite.addDatabase();
	}
}
