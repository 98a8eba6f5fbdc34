/*
 * Selection listener that calls refresh on the connection tree view it was built with, whatever
 * the event holds.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshTreeAction extends SelectionAdapter {
	
	final ConnectionTreeView controller;

    RefreshTreeAction(ConnectionTreeView view) {
		controller = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		controller.refresh();
	}
}
