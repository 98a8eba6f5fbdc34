/*
 * Checked exception for executor failures, built from a message or wrapping a cause.
 */
package capture.executor.error;

public class ExecutorException extends Exception {

    public ExecutorException(String msg) {
        super(msg);
    }

    public ExecutorException(Throwable cause) {
        super(cause);
    }

}
