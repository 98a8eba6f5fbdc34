/*
 * Selection listener that opens the proxy settings dialog on the shell of the edit menu builder's
 * current connection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.proxy.ProxySettings;

class ShellAboutAction extends SelectionAdapter {

	final EditMenuBuilder host;

	ShellAboutAction(EditMenuBuilder host) {
		this.host = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ProxySettings.open(host.currentConnection().getShell());
	}
}
