/*
 * Sends each selection event to the helper panel's handleSelection, the same target that
 * ButtonSelectionAdapter calls.
 */
package t3.eldanex.gui.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReviewSelectionAdapter extends SelectionAdapter {

	final HelperPanel owner;

	ReviewSelectionAdapter(HelperPanel compareDialog) {
		super();
		this.owner = compareDialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.handleSelection();
	}
}
