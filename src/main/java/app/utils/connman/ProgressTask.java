package app.utils.connman;

/**
 * A long operation (connecting, copying) the user can cancel; the worker checks isCancelled
 * between its steps.
 */
public class ProgressTask {

	private volatile boolean cancelled;
	private volatile String message = "";

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** What the operation is doing now, for the progress display. */
	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message == null ? "" : message;
	}
}
