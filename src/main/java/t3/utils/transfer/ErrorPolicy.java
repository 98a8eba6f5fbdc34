/*
 * Four constants, named after the completed, aborted and failed outcomes, plus ALL.
 */
package t3.utils.transfer;

public enum ErrorPolicy {
	ON_COMPLETED, ON_ABORTED, ON_FAILED, ALL
}
