package app.utils.docsview;

/**
 * The progress view of a long operation (copy, import, export): it keeps the handle of the
 * operation it shows and takes its log lines and outcome.
 */
public interface TaskContext {

    void attach(TaskHandle handle);

    /** False once the view shows another operation, or was closed. */
    boolean isActive(TaskHandle handle);

    void log(String message);

    void report(String title, String message);

    void reportDetail(String title, String detail);

    void reportError(String title, Throwable error);

    void succeed(String title, String message);

    void fail(String title, Throwable error);

    void showError(String title, Throwable error);

    void showMessage(String title, String message);
}
