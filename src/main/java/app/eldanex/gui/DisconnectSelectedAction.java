/*
 * Selection handler that has the given connection tree view disconnect the connections currently
 * selected in it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisconnectSelectedAction extends SelectionAdapter {
	final ConnectionTreeView  panel;
	DisconnectSelectedAction(ConnectionTreeView  panel){this.panel=panel;}
	@Override public void widgetSelected(SelectionEvent e) { panel.disconnectSelected(); }
}
