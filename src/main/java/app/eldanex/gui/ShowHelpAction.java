/*
 * Selection handler that uses HelpLauncher to show help for the owning menu builder's tab host.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.help.HelpLauncher;

class ShowHelpAction extends SelectionAdapter {
	final MainMenuBuilder owner;
	ShowHelpAction(MainMenuBuilder owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) {
		HelpLauncher.show(owner.tabHost);
	}
}
