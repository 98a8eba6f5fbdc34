/*
 * Runs the current selection through the panel held by the owning run menu listener when the Run
 * Selection item is chosen.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {

	final RunMenuListener listener;

	RunSelectionListener(RunMenuListener listener) {
		this.listener = listener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		listener.panel.runSelection();
	}

}
