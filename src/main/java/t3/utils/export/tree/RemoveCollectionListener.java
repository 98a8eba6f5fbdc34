package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Remove collection toolbar button: drops the selected added collection from the model.
 */
class RemoveCollectionListener extends SelectionAdapter {

	final CollectionTreeComposite composite;

	RemoveCollectionListener(final CollectionTreeComposite composite) {
		this.composite = composite;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		composite.removeCollection();
	}
}
