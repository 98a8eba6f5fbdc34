/*
 * Selection handler that shows AppWindow's dialog, parented to the shell of the owner's document
 * tabs.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenDataToolsAction extends SelectionAdapter {
	final MainMenuBuilder owner;
	OpenDataToolsAction(MainMenuBuilder owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) { AppWindow.showDialog(owner.appWindow.getDocumentTabs().getShell()); }
}
