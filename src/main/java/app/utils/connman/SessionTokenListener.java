package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the AWS session token field while "Include session token" is checked.
 */
class SessionTokenListener extends SelectionAdapter {

	final AuthenticationPanel panel;

	SessionTokenListener(final AuthenticationPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		panel.setSessionTokenVisible(panel.sessionTokenCheck.getSelection());
		panel.layout(true, true);
	}
}
