/*
 * Selection handler that clears both check boxes, sets the mode back to INDEX_NAME and resets the
 * selection, then updates state and refreshes the combos, in that order.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetFiltersAction extends SelectionAdapter {
	final ComboOwner owner;
	ResetFiltersAction(ComboOwner owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) {
		owner.aliasCheck.setSelection(false);
		owner.typeCheck.setSelection(false);
		owner.mode = QueryKind.INDEX_NAME;
		owner.resetSelection();
		owner.updateState();
		owner.refreshCombos();
	}
}
