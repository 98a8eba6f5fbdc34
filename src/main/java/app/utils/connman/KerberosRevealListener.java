package app.utils.connman;

import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Reveals or masks the Kerberos password.
 */
class KerberosRevealListener extends RevealListener {

	KerberosRevealListener(final AuthenticationPanel panel, final ToolItem item) {
		super(panel, item);
	}

	@Override
	Text field() {
		return panel.kerberosPassword;
	}
}
