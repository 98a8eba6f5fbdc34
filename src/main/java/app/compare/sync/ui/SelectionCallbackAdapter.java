/*
 * Forwards each widget selection to the owner's onSelectionChanged; default selection keeps
 * SelectionAdapter's empty handler.
 */
package app.compare.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionCallbackAdapter extends SelectionAdapter {
	final ByteLengthWeigher owner;

	SelectionCallbackAdapter(ByteLengthWeigher owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.owner.onSelectionChanged();
	}
}
