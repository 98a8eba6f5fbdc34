/*
 * Unchecked exception that carries only a message; reportWrappedFailure hands one to a failed
 * task.
 */
package t3.utils.transfer;

public class CancelledException extends RuntimeException {

	public CancelledException(String message) {
		super(message);
	}
}
