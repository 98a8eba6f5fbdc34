/*
 * Forwards every selection event from the widget it is attached to into the helper panel's
 * handleSelection, ignoring the event details.
 */
package t3.eldanex.gui.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Routes button selection to the helper panel's handler.
 */
class ButtonSelectionAdapter extends SelectionAdapter {

	final HelperPanel owner;

	ButtonSelectionAdapter(HelperPanel form) {
		super();
		this.owner = form;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.handleSelection();
	}
}
