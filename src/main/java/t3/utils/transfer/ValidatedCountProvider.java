/*
 * Read-only count of a validation result, reported as the number of validated documents.
 */
package t3.utils.transfer;

public interface ValidatedCountProvider {

	int getCount();
}
