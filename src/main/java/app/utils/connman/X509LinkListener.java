package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "SSL tab" link of the X.509 panel: switches the editor to its TLS settings.
 */
class X509LinkListener extends SelectionAdapter {

	final AuthenticationPanel panel;

	X509LinkListener(final AuthenticationPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		final Object owner = panel.connectionSupplier.get();
		if (owner instanceof ConnectionOwner) {
			((ConnectionOwner) owner).reveal();
		}
	}
}
