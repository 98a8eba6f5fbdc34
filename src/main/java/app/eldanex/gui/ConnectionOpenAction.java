/*
 * Menu selection handler that reaches the app window through its owning MainMenuBuilder and opens
 * an editor for the ReplicaQuery it was given at construction.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.servers.ReplicaQuery;

class ConnectionOpenAction extends SelectionAdapter {
	final MainMenuBuilder owner;
	final ReplicaQuery connection;

	ConnectionOpenAction(MainMenuBuilder owner,ReplicaQuery connection){this.owner=owner;this.connection=connection;}
	@Override public void widgetSelected(SelectionEvent e) {
		owner.appWindow.openEditorFromWindow(connection);
	}

}
