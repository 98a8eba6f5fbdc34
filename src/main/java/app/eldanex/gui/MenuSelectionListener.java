/*
 * Handles a menu selection by calling deleteDatabases on the owner's appWindow, reading nothing
 * from the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuSelectionListener extends SelectionAdapter {
	final DatabaseMenuOwner owner;

	MenuSelectionListener(DatabaseMenuOwner owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.appWindow.deleteDatabases();
	}
}
