/*
 * Keeps a GlobalOptionsPage in step with its toggle button: on each selection it stores the
 * button's checked state in the page and enables or disables two dependent controls to match.
 */
package t3.utils.gui.preferences.panels;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionToggleListener extends SelectionAdapter{
	final GlobalOptionsPage owner;
	SelectionToggleListener(GlobalOptionsPage owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.toggleState = owner.toggleButton.getSelection();
		// Checked enables both controls, unchecked disables both.
		owner.firstControl.setEnabled(owner.toggleButton.getSelection());
		owner.secondControl.setEnabled(owner.toggleButton.getSelection());
	}
}
