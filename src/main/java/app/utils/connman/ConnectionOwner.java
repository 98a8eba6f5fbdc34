package app.utils.connman;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import com.google.common.base.Strings;

import app.utils.tls.CertificateInfo;
import app.utils.tls.PemCertificates;
import app.utils.tls.TrustStoreSource;
import t3.utils.connman.socket.TlsVersion;

/**
 * The TLS tab of the connection editor: whether TLS is on, which root certificates are trusted
 * (any, the operating system's, or a PEM file), and the client certificate and key used for
 * X.509 authentication. The authentication panel reaches it to require the client certificate
 * when X.509 is chosen.
 */
class ConnectionOwner {

	private final TabItem tab;
	private final Composite control;
	private final Button sslEnabled;
	private final Combo caSource;
	private final Text caFile;
	private final Button clientCertificateEnabled;
	private final Label clientCertificateLabel;
	private final Text clientCertificate;
	private final Text clientKey;
	private final Button keyPasswordProtected;
	private final Text keyPassword;
	private final Button allowInvalidHostnames;
	final Combo protocolField;
	private boolean certificateRequired;

	ConnectionOwner(final TabFolder folder) {
		tab = new TabItem(folder, SWT.NONE);
		tab.setText("TLS");
		control = new Composite(folder, SWT.NONE);
		control.setLayout(new GridLayout(3, false));
		tab.setControl(control);

		sslEnabled = check("Use TLS to connect", 3);
		sslEnabled.addListener(SWT.Selection, e -> updateSslControls());

		new Label(control, SWT.NONE).setText("Protocol:");
		protocolField = new Combo(control, SWT.READ_ONLY);
		for (TlsVersion v : TlsVersion.values()) {
			protocolField.add(v.getProtocol());
		}
		protocolField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		new Label(control, SWT.NONE).setText("Trusted certificates:");
		caSource = new Combo(control, SWT.READ_ONLY);
		caSource.setItems("Accept any server certificate", "Operating system's root certificates", "Root CA file (PEM)");
		caSource.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		caSource.addListener(SWT.Selection, e -> updateSslControls());
		caFile = fileField("Root CA file:");

		clientCertificateEnabled = check("Use a client certificate", 3);
		clientCertificateEnabled.addListener(SWT.Selection, e -> updateSslControls());
		clientCertificate = fileField("Client certificate (PEM):");
		clientCertificateLabel = new Label(control, SWT.WRAP);
		clientCertificateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		clientCertificate.addListener(SWT.Modify, e -> showSubject());
		clientKey = fileField("Client key (PEM, if separate):");
		keyPasswordProtected = check("The client key is protected by a passphrase", 3);
		keyPasswordProtected.addListener(SWT.Selection, e -> updateSslControls());
		new Label(control, SWT.NONE).setText("Passphrase:");
		keyPassword = new Text(control, SWT.BORDER | SWT.PASSWORD);
		keyPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		allowInvalidHostnames = check("Allow invalid host names in server certificates", 3);
	}

	private Button check(final String text, final int span) {
		final Button b = new Button(control, SWT.CHECK);
		b.setText(text);
		b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
		return b;
	}

	private Text fileField(final String label) {
		new Label(control, SWT.NONE).setText(label);
		final Text text = new Text(control, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final Composite buttons = new Composite(control, SWT.NONE);
		buttons.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		final Button browse = new Button(buttons, SWT.PUSH);
		browse.setText("...");
		final Button open = new Button(buttons, SWT.PUSH);
		open.setText("Open");
		open.setToolTipText("Opens the file with the program the system uses for it");
		open.addSelectionListener(new LaunchTextListener(this, text));
		browse.addListener(SWT.Selection, e -> {
			final FileDialog d = new FileDialog(control.getShell(), SWT.OPEN);
			d.setFilterExtensions(new String[] { "*.pem;*.crt;*.key", "*" });
			final String path = d.open();
			if (path != null) {
				text.setText(path);
			}
		});
		return text;
	}

	/** Shows the settings of c. */
	void load(final Connection c) {
		sslEnabled.setSelection(c.isTlsEnabled());
		protocolField.setText(c.getTlsVersion().getProtocol());
		caSource.select(c.getTlsCaSource() == TrustStoreSource.FROM_OS ? 1 : c.getTlsCaSource() == TrustStoreSource.FROM_FILE ? 2 : 0);
		caFile.setText(c.getTlsCaFile());
		clientCertificateEnabled.setSelection(!c.getClientCertificatePath().isEmpty());
		clientCertificate.setText(c.getClientCertificatePath());
		clientKey.setText(c.getClientKeyPath());
		keyPasswordProtected.setSelection(c.isClientKeyPasswordProtected());
		keyPassword.setTextChars(c.getClientKeyPassword());
		allowInvalidHostnames.setSelection(c.isTlsAllowInvalidHostnames());
		updateSslControls();
	}

	/** Writes the fields into c; the protocol is kept by the form (see ProtocolSelectionListener). */
	void store(final Connection c) {
		c.setSslEnabled(sslEnabled.getSelection());
		c.setTlsCaSource(caSource.getSelectionIndex() == 1 ? TrustStoreSource.FROM_OS
				: caSource.getSelectionIndex() == 2 ? TrustStoreSource.FROM_FILE : TrustStoreSource.ACCEPT_ANY);
		c.setTlsCaFile(caFile.getText().strip());
		c.setClientCertificatePath(getClientCertificatePath());
		c.setClientKeyPath(getClientKeyPath());
		c.setClientKeyPasswordProtected(isClientKeyPasswordProtected());
		c.setClientKeyPassword(isClientKeyPasswordProtected() ? keyPassword.getTextChars() : new char[0]);
		c.setTlsAllowInvalidHostnames(allowInvalidHostnames.getSelection());
	}

	/** Problems that keep the settings from being saved; null when there are none. */
	String validate() {
		if (!sslEnabled.getSelection()) {
			return certificateRequired ? "X.509 authentication needs TLS" : null;
		}
		if (caSource.getSelectionIndex() == 2 && caFile.getText().isBlank()) {
			return "Choose the root CA file";
		}
		if ((certificateRequired || clientCertificateEnabled.getSelection()) && clientCertificate.getText().isBlank()) {
			return "Choose the client certificate";
		}
		return null;
	}

	/** Switches the editor to this tab. */
	void reveal() {
		tab.getParent().setSelection(tab);
	}

	void setSslEnabled(final boolean enabled) {
		sslEnabled.setSelection(enabled);
	}

	/** Enables the fields that apply to the current choices. */
	void updateSslControls() {
		final boolean on = sslEnabled.getSelection();
		protocolField.setEnabled(on);
		caSource.setEnabled(on);
		caFile.setEnabled(on && caSource.getSelectionIndex() == 2);
		clientCertificateEnabled.setEnabled(on && !certificateRequired);
		final boolean cert = on && isClientCertificateEnabled();
		clientCertificate.setEnabled(cert);
		clientKey.setEnabled(cert);
		keyPasswordProtected.setEnabled(cert);
		keyPassword.setEnabled(cert && keyPasswordProtected.getSelection());
		allowInvalidHostnames.setEnabled(on);
	}

	boolean isClientCertificateEnabled() {
		return certificateRequired || clientCertificateEnabled.getSelection();
	}

	void setClientCertificateEnabled(final boolean enabled) {
		clientCertificateEnabled.setSelection(enabled);
		updateSslControls();
	}

	/** X.509 authentication requires the client certificate. */
	void setClientCertificateRequired(final boolean required) {
		certificateRequired = required;
		if (required) {
			clientCertificateEnabled.setSelection(true);
		}
		updateSslControls();
	}

	void setClientCertificateOptional(final boolean optional) {
		clientCertificate.setMessage(optional ? "optional" : "required");
	}

	void setClientKeyOptional(final boolean optional) {
		clientKey.setMessage(optional ? "optional" : "required when not in the certificate file");
	}

	String getClientCertificatePath() {
		return isClientCertificateEnabled() ? clientCertificate.getText().strip() : "";
	}

	String getClientKeyPath() {
		return isClientCertificateEnabled() ? clientKey.getText().strip() : "";
	}

	boolean isClientKeyPasswordProtected() {
		return isClientCertificateEnabled() && keyPasswordProtected.getSelection();
	}

	/** The subject of the client certificate (the X.509 user name); null when it cannot be read. */
	String getClientCertificateSubject() {
		final String path = getClientCertificatePath();
		if (Strings.isNullOrEmpty(path)) {
			return null;
		}
		final CertificateInfo info = PemCertificates.extractCertificateInfo(path);
		return info.hasNoError() && info.getCertificateSubjects().length > 0 ? info.getCertificateSubjects()[0] : null;
	}

	private void showSubject() {
		final String subject = getClientCertificateSubject();
		clientCertificateLabel.setText(subject == null ? "" : "Subject: " + subject);
	}
}
