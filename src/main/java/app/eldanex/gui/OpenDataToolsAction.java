package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenDataToolsAction extends SelectionAdapter {
	final DatabaseMenuOwner owner;
	OpenDataToolsAction(DatabaseMenuOwner owner){this.owner=owner;}
	/**
	 * Opens the owner's data tools.
	 */
	@Override public void widgetSelected(SelectionEvent e) { owner.openDataTools(); }
}
