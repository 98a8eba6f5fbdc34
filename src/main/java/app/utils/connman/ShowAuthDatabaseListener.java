package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the panel's "always show the authentication database" flag in step with its checkbox.
 */
class ShowAuthDatabaseListener extends SelectionAdapter {

	final AuthenticationPanel panel;

	ShowAuthDatabaseListener(final AuthenticationPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		panel.showAuthDatabase = panel.showAuthDatabaseButton.getSelection();
	}
}
