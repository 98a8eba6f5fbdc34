package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTreeRefreshAction extends SelectionAdapter {
	final ConnectionTreeView  panel;
	ConnectionTreeRefreshAction(ConnectionTreeView  panel){this.panel=panel;}
	/**
	 * Any selection event refreshes the whole panel.
	 */
	@Override public void widgetSelected(SelectionEvent e) { panel.refresh(); }
}
