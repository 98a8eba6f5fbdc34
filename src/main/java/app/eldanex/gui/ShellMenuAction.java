/*
 * Selection handler that opens an editor tab keyed shellMenu for the client handle of the menu
 * builder's tab host.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellMenuAction extends SelectionAdapter {
	final MainMenuBuilder owner;
	ShellMenuAction(MainMenuBuilder owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) {
		owner.appWindow.openEditorTab(owner.tabHost.getClientHandle(), "shellMenu");
	}

}
