/*
 * Error for a column reference whose dataset name is missing from the visible datasets or whose
 * field name is null or empty. The reference is the source, and its dataset name is kept for
 * DatasetError.
 */
package t3.utils.validation.errors;

import t3.utils.lineage.ColumnRef;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationError;

public class UnresolvedSourceError extends ValidationError implements DatasetError {

    private final String datasetName;

    public UnresolvedSourceError(ColumnRef source) {
        super(source,
                Severity.ERROR,
                String.format("Unable to resolve source dataset '%s' of column '%s'", source.getSource().getDatasetName(), source.getSource().getFieldName()));
        this.datasetName = source.getSource().getDatasetName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }
}
