package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the panel's "always show the databases of the user's roles" flag in step with its checkbox.
 */
class ShowRoleDatabasesListener extends SelectionAdapter {

	final AuthenticationPanel panel;

	ShowRoleDatabasesListener(final AuthenticationPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		panel.showRoleDatabases = panel.showRoleDatabasesButton.getSelection();
	}
}
