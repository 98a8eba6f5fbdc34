/*
 * Selection handler that opens the server status charts through the owner's app window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WindowAction extends SelectionAdapter {
	final DatabaseMenuOwner owner;
	WindowAction(DatabaseMenuOwner owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) { owner.appWindow.openServerStatusCharts(); }
}
