/*
 * Selection handler that asks the owner's app window to open its create dialog with the key
 * connectionTree.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTreeAction extends SelectionAdapter {
	final DatabaseMenuOwner owner;
	ConnectionTreeAction(DatabaseMenuOwner owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) { owner.appWindow.openCreateDialog("connectionTree"); }
}
