/*
 * Marks join errors and exposes the name of the joined dataset.
 */
package t3.utils.validation.errors;

public interface JoinErrorInfo {
    String getJoinedDataset();
}
