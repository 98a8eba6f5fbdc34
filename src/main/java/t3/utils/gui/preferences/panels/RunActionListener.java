/*
 * Forwards a selection on any SWT widget to an ActionHandler's runAction, so one handler can serve
 * several controls.
 */
package t3.utils.gui.preferences.panels;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener extends SelectionAdapter {
    final ActionHandler target;
	RunActionListener(ActionHandler actionHandler) {
		this.target = actionHandler;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		// Runs inside the SWT event callback, on the UI thread.
		target.runAction();
	}

}// RunActionListener
