package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the field for the visible database names while its checkbox is checked.
 */
class ManualDatabasesListener extends SelectionAdapter {

	final AuthenticationPanel panel;

	ManualDatabasesListener(final AuthenticationPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		panel.setManualDatabasesVisible(panel.manualDatabasesButton.getSelection());
		panel.layout(true, true);
	}
}
