/*
 * Callback for the outcome of a validation run: a result with its count, a cancellation, or an
 * error.
 */
package t3.utils.transfer;

public interface ValidationListener {

	void onResult(ValidatedCountProvider result);

	void onCancelled();

	void onError(Throwable error);

}
