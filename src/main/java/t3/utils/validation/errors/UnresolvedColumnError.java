/*
 * Error for a column reference whose field name is not among the columns of its resolved dataset.
 * The reference itself is the source.
 */
package t3.utils.validation.errors;

import t3.utils.lineage.ColumnRef;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationError;

public class UnresolvedColumnError extends ValidationError {

    public UnresolvedColumnError(ColumnRef source) {
        super(source, Severity.ERROR,
                String.format("Unable to resolve source column '%s' in dataset '%s'", source.getSource().getFieldName(), source.getSource().getDatasetName()));
    }
}
