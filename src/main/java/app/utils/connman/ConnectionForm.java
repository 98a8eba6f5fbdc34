package app.utils.connman;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.socket.ConnectionPool;
import t3.utils.connman.socket.TlsVersion;

/**
 * The connection editor: server, authentication, TLS, SSH tunnel and options of one connection,
 * with a button that tests the settings against the server. OK keeps the edited copy
 * ({@link #getConnection}); the caller saves it.
 */
class ConnectionForm extends Dialog {

	static final int TEST_ID = IDialogConstants.CLIENT_ID + 1;

	/** The edited settings and what shows a summary of them. */
	final class Settings {
		/** The settings as the fields show them now. */
		Connection3 getCurrent() {
			final Connection3 c = connection.copy();
			collect(c);
			return c;
		}

		/** Shows the connection string of c under the tabs ("&&": a label reads "&" as a mnemonic). */
		void refresh(final Connection3 c) {
			if (uriLabel != null && !uriLabel.isDisposed()) {
				uriLabel.setText(c.getConnectionString().replace("&", "&&"));
				uriLabel.requestLayout();
			}
		}
	}

	private final Connection3 connection;
	final Settings settings = new Settings();
	private Text name;
	private Combo type;
	private Text hosts;
	private Text replicaSet;
	private AuthenticationPanel authentication;
	private ConnectionOwner tls;
	private ConnectionDialogPage sshPage;
	private Combo readPreference;
	private Button readOnly;
	private Text defaultDatabase;
	private Spinner pageSize;
	private Label uriLabel;
	/** A connection string just pasted into the servers field. */
	private String pastedUri;
	Combo protocolField;
	TlsVersion tlsVersion;

	/** Edits a copy of connection. */
	ConnectionForm(final Shell shell, final Connection connection) {
		super(shell);
		this.connection = connection.copy();
		this.tlsVersion = connection.getTlsVersion();
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText("Connection: " + connection.getDisplayName());
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		final TabFolder folder = new TabFolder(area, SWT.TOP);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Composite server = tab(folder, "Server", 2);
		name = labelled(server, "Name:", connection.getName());
		new Label(server, SWT.NONE).setText("Type:");
		type = new Combo(server, SWT.READ_ONLY);
		type.setItems("Direct connection", "Replica set", "DNS seed list (mongodb+srv)");
		type.select(connection.getConnectionType().ordinal());
		hosts = labelled(server, "Servers (host:port, ... or URI):", connection.getConnectionType() == Connection.ConnectionType.SRV
				? connection.getSrvHost() : String.join(", ", connection.getHosts()));
		replicaSet = labelled(server, "Replica set name:", connection.getReplicaSet());

		tls = new ConnectionOwner(folder);
		tls.load(connection);
		protocolField = tls.protocolField;
		protocolField.addSelectionListener(new ProtocolSelectionListener(this));

		final TabItem authTab = new TabItem(folder, SWT.NONE, 1);
		authTab.setText("Authentication");
		authentication = new AuthenticationPanel(folder, null, () -> tls, () -> new ConnectionAuthSettings(connection));
		authTab.setControl(authentication);
		authentication.refreshFields();

		final Composite options = tab(folder, "Options", 2);
		new Label(options, SWT.NONE).setText("Read preference:");
		readPreference = new Combo(options, SWT.READ_ONLY);
		for (ReadPreferenceMode m : ReadPreferenceMode.values()) {
			readPreference.add(m.toUriString());
		}
		readPreference.setText(connection.getReadPreference());
		defaultDatabase = labelled(options, "Default database:", connection.getDefaultDatabase());
		new Label(options, SWT.NONE).setText("Documents per page:");
		pageSize = new Spinner(options, SWT.BORDER);
		pageSize.setValues(connection.getPageSize(), 1, 100_000, 0, 10, 100);
		readOnly = new Button(options, SWT.CHECK);
		readOnly.setText("Read-only connection (prevents changes to the data)");
		readOnly.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		readOnly.setSelection(connection.isReadOnly());

		// Last, because showing its fields refreshes the summary from every other field (the SSH
		// page's own too, so it is loaded once it is assigned).
		sshPage = new ConnectionDialogPage(this, folder, 3);
		sshPage.load(connection);

		uriLabel = new Label(area, SWT.WRAP);
		uriLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		settings.refresh(connection);
		// The connection string follows the servers as they are typed; a pasted one (inserted at
		// once, not typed letter by letter) fills the form.
		hosts.addVerifyListener(e -> pastedUri = e.text.strip().matches("mongodb(\\+srv)?://.+") ? e.text.strip() : null);
		hosts.addModifyListener(e -> {
			if (pastedUri != null) {
				final String uri = pastedUri;
				pastedUri = null;
				readConnectionString(uri);
			} else {
				settings.refresh(settings.getCurrent());
			}
		});
		return area;
	}

	/** Shows the settings a connection string names in the fields (the servers field last). */
	private void readConnectionString(final String uri) {
		final Connection3 c = settings.getCurrent();
		try {
			c.readConnectionString(uri);
		} catch (RuntimeException e) {
			MessageDialog.openError(getShell(), "Connection String", "Cannot read the connection string: " + e.getMessage());
			return;
		}
		connection.copyFrom(c);
		type.select(c.getConnectionType().ordinal());
		replicaSet.setText(c.getReplicaSet());
		authentication.loadSettings(new ConnectionAuthSettings(c));
		authentication.refreshFields();
		tls.load(c);
		readPreference.setText(c.getReadPreference());
		defaultDatabase.setText(c.getDefaultDatabase());
		hosts.setText(c.getServerAddress().replace(",", ", "));
	}

	private static Composite tab(final TabFolder folder, final String title, final int columns) {
		final TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(title);
		final Composite c = new Composite(folder, SWT.NONE);
		c.setLayout(new GridLayout(columns, false));
		item.setControl(c);
		return c;
	}

	private static Text labelled(final Composite parent, final String label, final String value) {
		new Label(parent, SWT.NONE).setText(label);
		final Text t = new Text(parent, SWT.BORDER);
		t.setText(value == null ? "" : value);
		t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return t;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, TEST_ID, "&Test Connection", false);
		createButton(parent, IDialogConstants.OK_ID, "&Save", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		if (buttonId == TEST_ID) {
			test();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void okPressed() {
		final String problem = validate();
		if (problem != null) {
			MessageDialog.openError(getShell(), "Connection", problem);
			return;
		}
		collect(connection);
		super.okPressed();
	}

	/** Problems that keep the settings from being saved; null when there are none. */
	private String validate() {
		if (name.getText().isBlank()) {
			return "The connection needs a name";
		}
		if (hosts.getText().isBlank()) {
			return "Enter at least one server";
		}
		final String t = tls.validate();
		return t != null ? t : sshPage.validate();
	}

	/** Writes every field into c. */
	private void collect(final Connection3 c) {
		c.setName(name.getText().strip());
		c.setConnectionType(Connection.ConnectionType.values()[Math.max(0, type.getSelectionIndex())]);
		if (c.getConnectionType() == Connection.ConnectionType.SRV) {
			c.setSrvHost(hosts.getText().strip());
		} else if (!parseHosts(hosts.getText()).isEmpty()) {
			// An emptied field keeps the servers it had: validate() refuses it on Save.
			c.setHosts(parseHosts(hosts.getText()));
		}
		c.setReplicaSet(replicaSet.getText().strip());
		authentication.collectFields();
		authentication.writeTo(c);
		c.setPassword(authentication.getPassword());
		tls.store(c);
		c.setTlsVersion(tlsVersion);
		sshPage.store(c);
		c.setReadPreference(readPreference.getText());
		c.setDefaultDatabase(defaultDatabase.getText().strip());
		c.setPageSize(pageSize.getSelection());
		c.setReadOnly(readOnly.getSelection());
	}

	/** "a:1, b:2" or "a:1 b:2" as a list of servers. */
	static List<String> parseHosts(final String text) {
		return Arrays.stream(text.split("[,;\\s]+")).map(String::strip).filter(s -> !s.isEmpty()).collect(Collectors.toList());
	}

	/** Connects with the settings as they are now, lists the databases, and closes again. */
	private void test() {
		final String problem = validate();
		if (problem != null) {
			MessageDialog.openError(getShell(), "Test Connection", problem);
			return;
		}
		final Connection3 current = settings.getCurrent();
		settings.refresh(current);
		try {
			final Connection3 live = ConnectionPool.getInstance().connect(current);
			try {
				final List<String> dbs = live.listDatabaseNames();
				MessageDialog.openInformation(getShell(), "Test Connection", "Connected to " + live.getServerAddress()
						+ " (MongoDB " + live.getServerVersionText() + ").\n\nDatabases: " + String.join(", ", dbs));
			} finally {
				live.close();
			}
		} catch (ConnectionFailure | RuntimeException e) {
			MessageDialog.openError(getShell(), "Test Connection", e.getMessage());
		}
	}

	/** The edited settings (after OK). */
	Connection3 getConnection() {
		return connection;
	}
}
