/*
 * Colours a table item by looking up the ComparisonEntry at the same index as the item in the
 * owner's tableItems list, so the two lists must stay aligned. A selected item gets the selection
 * text colour, and its SELECTED bit is cleared from the event.
 */
package app.compare.sync.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import app.compare.sync.ui.model.ComparisonEntry;

class ItemColorListener implements Listener {
	final ByteLengthWeigher owner;

	ItemColorListener(ByteLengthWeigher owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(Event event) {
		TableItem ti = (TableItem) event.item;
		ComparisonEntry entry = (ComparisonEntry) this.owner.comparisonSet.getComparisons()
			.get(this.owner.tableItems.indexOf(ti));
		if ((event.detail & SWT.SELECTED) != 0) {
			ti.setForeground(this.owner.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			event.detail &= ~SWT.SELECTED;
		} else {
			// The foreground of an unselected item depends on the entry's isDifferent flag.
			ti.setForeground(entry.isDifferent() ?
				this.owner.differingForeground :
				this.owner.getDisplay().getSystemColor(SWT.COLOR_RED));
		}
	}
}
