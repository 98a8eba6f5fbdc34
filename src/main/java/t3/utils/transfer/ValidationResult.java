/*
 * Mutable count holder; FileImportTask fills it from the reader before passing it to the listener.
 */
package t3.utils.transfer;

class ValidationResult implements ValidatedCountProvider {
	int count = 0;

	@Override
	public int getCount() {
		return count;
	}
}
