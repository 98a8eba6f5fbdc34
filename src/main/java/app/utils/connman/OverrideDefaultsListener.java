package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the Kerberos service name, realm, KDC and canonicalization fields while "Override default
 * settings" is checked.
 */
class OverrideDefaultsListener extends SelectionAdapter {

	final AuthenticationPanel panel;

	OverrideDefaultsListener(final AuthenticationPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		panel.setServiceDetailsVisible(panel.overrideDefaultsButton.getSelection());
		panel.layout(true, true);
	}
}
