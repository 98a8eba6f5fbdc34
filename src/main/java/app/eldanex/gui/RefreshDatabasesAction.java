/*
 * Selection handler that refreshes the connection tree in the owning menu builder's app window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshDatabasesAction extends SelectionAdapter {
	final MainMenuBuilder owner;
	RefreshDatabasesAction(MainMenuBuilder owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) { owner.appWindow.refreshTree(); }
}
