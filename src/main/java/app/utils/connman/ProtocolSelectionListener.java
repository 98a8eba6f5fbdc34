/*
 * Keeps the form's TLS version in step with its protocol field, so each selection re-derives
 * tlsVersion from the field's current text.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.socket.TlsVersion;

class ProtocolSelectionListener extends SelectionAdapter {
	
	final ConnectionForm form;
	ProtocolSelectionListener(ConnectionForm form) {
		this.form = form;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent event) {
		form.tlsVersion = TlsVersion.fromProtocol(form.protocolField.getText());
	}
	
}
