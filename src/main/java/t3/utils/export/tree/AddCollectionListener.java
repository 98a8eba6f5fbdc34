package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Add collection toolbar button: prompts for a collection under the selected database.
 */
class AddCollectionListener extends SelectionAdapter {

	final CollectionTreeComposite composite;

	AddCollectionListener(final CollectionTreeComposite composite) {
		this.composite = composite;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		composite.addCollection();
	}
}
