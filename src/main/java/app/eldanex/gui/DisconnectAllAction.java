/*
 * Selection handler that disconnects every connection through the connection tree view it was
 * given.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisconnectAllAction extends SelectionAdapter {
	final ConnectionTreeView  panel;
	DisconnectAllAction(ConnectionTreeView  panel){this.panel=panel;}
	@Override public void widgetSelected(SelectionEvent e) { panel.disconnectAll(); }
}
