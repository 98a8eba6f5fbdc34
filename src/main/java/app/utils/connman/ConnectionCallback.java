package app.utils.connman;

/**
 * Told when the user aborts a connect in the progress display, with the connection being opened.
 */
@FunctionalInterface
public interface ConnectionCallback {

	void onAborted(Object connection);
}
