package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reads the results again for the chosen collection (or all collections of the database).
 */
class CollectionSelectionListener extends SelectionAdapter {

	final ProfileResultsTab view;

	CollectionSelectionListener(ProfileResultsTab view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.collection = view.owner.collectionCombo.getText();
		view.loadPage(0, view.pageSize);
	}
}
