package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

/**
 * One connect the user asked for: the connection, the window to ask in (for missing passwords),
 * and a cancel flag.
 */
public class ConnectionRequest extends ProgressTask {

	private final Shell shell;
	private ConnectionInfo connectionInfo;

	public ConnectionRequest(final Shell shell) {
		this.shell = shell;
	}

	public Shell getShell() {
		return shell;
	}

	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(final ConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
		setMessage(connectionInfo == null ? "" : "Connecting to " + connectionInfo.getDisplayName());
	}
}
