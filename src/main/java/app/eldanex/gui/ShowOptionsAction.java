/*
 * Selection handler that opens the options through its owning MainMenuBuilder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowOptionsAction extends SelectionAdapter {
	final MainMenuBuilder owner;
	ShowOptionsAction(MainMenuBuilder owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) { owner.showOptions(); }
}
