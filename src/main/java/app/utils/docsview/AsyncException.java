package app.utils.docsview;

/**
 * Stops a background operation before it runs (for example a write while the view is read-only).
 * Unchecked, so it leaves AsyncTask.run and reaches the task's monitor as its error.
 */
public class AsyncException extends RuntimeException {

    public AsyncException(String message) {
        super(message);
    }
}
