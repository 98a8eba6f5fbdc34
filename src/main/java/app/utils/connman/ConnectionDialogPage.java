package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import t3.eldanex.gui.widgets.fields.options.FieldOptions;
import t3.eldanex.gui.widgets.support.GuiContext;

/**
 * The SSH tab of the connection editor. Switching the tunnel on or off refreshes the editor's
 * summary of the settings.
 */
class ConnectionDialogPage {

	final ConnectionForm owner;
	private final RefreshingField field;

	ConnectionDialogPage(final ConnectionForm owner, final TabFolder folder, final int index) {
		this.owner = owner;
		final TabItem tab = new TabItem(folder, SWT.NONE, index);
		tab.setText("SSH Tunnel");
		field = new RefreshingField(this, folder, new FieldOptions(110, true), new GuiContext(folder.getShell()),
				"Connect through an SSH tunnel");
		tab.setControl(field);
	}

	/** Shows the SSH settings of connection; this refreshes the owner's summary, which reads this page too. */
	void load(final Connection connection) {
		field.load(connection);
	}

	void store(final Connection c) {
		field.store(c);
	}

	String validate() {
		return field.validate();
	}
}
