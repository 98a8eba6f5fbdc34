package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropCollectionAction extends SelectionAdapter {
	final DatabaseMenuOwner owner;
	DropCollectionAction(DatabaseMenuOwner owner){this.owner=owner;}
	/**
	 * The drop runs on the app window, which drops the selected collections.
	 */
	@Override public void widgetSelected(SelectionEvent e) { owner.appWindow.deleteCollections(); }
}
