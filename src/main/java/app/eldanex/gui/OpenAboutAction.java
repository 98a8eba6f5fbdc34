/*
 * Selection handler that opens the About view through its owning MainMenuBuilder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenAboutAction extends SelectionAdapter {
	final MainMenuBuilder owner;
	OpenAboutAction(MainMenuBuilder owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) { owner.openAbout(); }
}
