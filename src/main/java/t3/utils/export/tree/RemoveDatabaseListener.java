package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Remove database toolbar button: drops the selected added database from the model.
 */
class RemoveDatabaseListener extends SelectionAdapter {

	final CollectionTreeComposite composite;

	RemoveDatabaseListener(final CollectionTreeComposite composite) {
		this.composite = composite;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		composite.removeDatabase();
	}
}
