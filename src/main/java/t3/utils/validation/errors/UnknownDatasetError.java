package t3.utils.validation.errors;

import t3.utils.lineage.DatasetHandle;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationError;

/**
 * This error is thrown when a node references a dataset/source which has not been previously declared.
 */
public class UnknownDatasetError extends ValidationError implements DatasetError {

    private final String datasetName;

    /**
     * The source is the handle where the lookup happened; the name is the dataset that could not
     * be found.
     */
    public UnknownDatasetError(DatasetHandle dataset, String datasetName) {
        super(dataset,
                Severity.ERROR,
                String.format("Unable to resolve dataset '%s' in context", datasetName));
        this.datasetName = datasetName;
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }

}
