package app.utils.connman;

import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Opens saved connections through the connection manager, asking for missing passwords over one
 * window.
 */
public class ShellConnectionService implements ConnectionService {

	private final Shell shell;

	public ShellConnectionService(final Shell shell) {
		this.shell = shell;
	}

	@Override
	public ListenableFuture<MongoConnection> connect(final UUID connectionId) {
		return ConnectionManager.getInstance().connectInteractively(connectionId, shell, ConnectSource.CONNECT);
	}
}
