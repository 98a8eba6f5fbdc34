/*
 * Error recorded when a dataset placeholder is met where data must be read. The placeholder itself
 * is the error source, and its name is kept for DatasetError.
 */
package t3.utils.validation.errors;

import t3.utils.lineage.DatasetPlaceholder;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationError;

public class PlaceholderReadError extends ValidationError implements DatasetError {

    private final String datasetName;

    public PlaceholderReadError(DatasetPlaceholder dataset) {
        super(dataset, Severity.ERROR,
                String.format("Unable to read data from a dataset placeholder '%s'", dataset.getName()));
        this.datasetName = dataset.getName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }

}
