package app.utils.connman;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the progress of one connect in a progress dialog over a window; cancelling there tells
 * the callback, with the connection being opened.
 */
public class ConnectionProgressHandler extends ProgressTask {

	private final Shell shell;
	private ConnectionCallback callback;
	private Object connection;
	private ProgressDialog dialog;

	public ConnectionProgressHandler(final Shell shell) {
		this.shell = shell;
	}

	public void setCallback(final ConnectionCallback callback) {
		this.callback = callback;
	}

	/** The connection being opened (any kind of connection entry). */
	public void setConnection(final Object connection) {
		this.connection = connection;
	}

	/** Shows the dialog (on the UI thread) until {@link #finished} is called or the user cancels. */
	public void started() {
		Display.getDefault().asyncExec(() -> {
			dialog = new ProgressDialog(shell, false);
			dialog.setTitle("Connecting");
			dialog.setMessage("Connecting to " + (connection instanceof ClientSettings
					? ((ClientSettings) connection).getDisplayName() : String.valueOf(connection)) + "...");
			dialog.setAction(() -> {
				cancel();
				if (callback != null) {
					callback.onAborted(connection);
				}
				dialog.close();
			});
			dialog.open();
		});
	}

	public void finished() {
		Display.getDefault().asyncExec(() -> {
			if (dialog != null) {
				dialog.close();
			}
		});
	}
}
