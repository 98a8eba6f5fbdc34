package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The progress panel's Cancel button before a cancel action is set: it just removes the panel
 * and tells its listeners.
 */
class TableViewOwner extends SelectionAdapter {

	final ProgressBarPanel panel;

	TableViewOwner(final ProgressBarPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		panel.disposeAndNotify();
	}
}
