/*
 * Selection handler that clears the owner's entries, then updates its state and refreshes its
 * combos.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetViewAction extends SelectionAdapter {
	final ComboOwner owner;
	ResetViewAction(ComboOwner owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) {
		owner.clearEntries();
		owner.updateState();
		owner.refreshCombos();
	}
}
