/*
 * Thrown by submit when the executor is already stopped.
 */
package capture.executor.error;

public class RejectedTaskException extends ExecutorException {

    public RejectedTaskException(String message) {
        super(message);
    }

}
