package t3.utils.validation.errors;

/**
 * An error that concerns a named dataset.
 */
public interface DatasetError {
    /**
     * Name of the dataset the error concerns.
     */
    String getDatasetName();
}
