package t3.utils.ssh;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection;
import t3.eldanex.gui.widgets.fields.options.FieldOptions;
import t3.eldanex.gui.widgets.support.GuiContext;

/**
 * The SSH tunnel fields of a connection: SSH server, user, and either a password or a private key
 * file with its passphrase. Subclasses hear when the fields are shown or hidden (the tunnel switched
 * on or off), to update what depends on them.
 */
public class SshSettingsField extends Composite {

	private final GuiContext gui;
	private final Button enabled;
	private final Composite fields;
	private final Text host;
	private final Spinner port;
	private final Text user;
	private final Button keyAuth;
	private final Text password;
	private final Text keyFile;
	private final Text passphrase;

	/**
	 * @param title the caption of the switch, e.g. "Connect through an SSH tunnel"
	 */
	public SshSettingsField(final Composite parent, final FieldOptions options, final GuiContext gui, final String title) {
		super(parent, SWT.NONE);
		this.gui = gui;
		setLayout(new GridLayout(1, false));
		enabled = new Button(this, SWT.CHECK);
		enabled.setText(title);
		enabled.addListener(SWT.Selection, e -> showFields(enabled.getSelection()));
		fields = new Composite(this, SWT.NONE);
		fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fields.setLayout(new GridLayout(3, false));
		host = text(options, "SSH server:", SWT.BORDER);
		port = new Spinner(fields, SWT.BORDER);
		port.setValues(22, 1, 65535, 0, 1, 100);
		user = text(options, "SSH user:", SWT.BORDER);
		new Label(fields, SWT.NONE);
		keyAuth = new Button(fields, SWT.CHECK);
		keyAuth.setText("Log in with a private key");
		keyAuth.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		keyAuth.addListener(SWT.Selection, e -> updateAuthFields());
		password = text(options, "Password:", SWT.BORDER | SWT.PASSWORD);
		new Label(fields, SWT.NONE);
		keyFile = text(options, "Private key file:", SWT.BORDER);
		final Button browse = new Button(fields, SWT.PUSH);
		browse.setText("...");
		browse.addListener(SWT.Selection, e -> {
			final FileDialog d = new FileDialog(gui.getShell(), SWT.OPEN);
			final String path = d.open();
			if (path != null) {
				keyFile.setText(path);
			}
		});
		passphrase = text(options, "Passphrase:", SWT.BORDER | SWT.PASSWORD);
		new Label(fields, SWT.NONE);
		setEditable(options.isEditable());
		// Not through showFields: a subclass is not set up yet while this constructor runs.
		fields.setVisible(false);
		((GridData) fields.getLayoutData()).exclude = true;
	}

	private Text text(final FieldOptions options, final String label, final int style) {
		final Label l = new Label(fields, SWT.NONE);
		l.setText(label);
		final GridData ld = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		ld.widthHint = options.getLabelWidth();
		l.setLayoutData(ld);
		final Text t = new Text(fields, style);
		t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return t;
	}

	private void setEditable(final boolean editable) {
		for (Text t : new Text[] { host, user, password, keyFile, passphrase }) {
			t.setEditable(editable);
		}
		enabled.setEnabled(editable);
	}

	private void updateAuthFields() {
		password.setEnabled(!keyAuth.getSelection());
		keyFile.setEnabled(keyAuth.getSelection());
		passphrase.setEnabled(keyAuth.getSelection());
	}

	private void showFields(final boolean visible) {
		fields.setVisible(visible);
		((GridData) fields.getLayoutData()).exclude = !visible;
		layout(true, true);
		onVisibilityChanged(visible);
	}

	/** Called after the tunnel was switched on (visible) or off. */
	protected void onVisibilityChanged(final boolean isVisible) {
		updateAuthFields();
	}

	/** Shows the SSH settings of c. */
	public void load(final Connection c) {
		enabled.setSelection(c.isSshTunnelEnabled());
		host.setText(c.getSshHost());
		port.setSelection(c.getSshPort());
		user.setText(c.getSshUser());
		keyAuth.setSelection(c.isSshKeyAuth());
		password.setTextChars(c.getSshPassword());
		keyFile.setText(c.getSshKeyFile());
		passphrase.setTextChars(c.getSshPassphrase());
		showFields(c.isSshTunnelEnabled());
	}

	/** Writes the fields into c. */
	public void store(final Connection c) {
		c.setSshEnabled(enabled.getSelection());
		c.setSshHost(host.getText().strip());
		c.setSshPort(port.getSelection());
		c.setSshUser(user.getText().strip());
		c.setSshKeyAuth(keyAuth.getSelection());
		c.setSshPassword(password.getTextChars());
		c.setSshKeyFile(keyFile.getText().strip());
		c.setSshPassphrase(passphrase.getTextChars());
	}

	/** Problems that keep the settings from being used; null when there are none. */
	public String validate() {
		if (!enabled.getSelection()) {
			return null;
		}
		if (host.getText().isBlank() || user.getText().isBlank()) {
			return "SSH server and user are required";
		}
		return keyAuth.getSelection() && keyFile.getText().isBlank() ? "Choose the private key file" : null;
	}
}
