/*
 * Error for a joined lineage whose join columns do not resolve. The lineage, not the parent
 * handle, is the source. The message names the parent's dataset and the lineage's dataset.
 */
package t3.utils.validation.errors;

import t3.utils.lineage.DatasetHandle;
import t3.utils.lineage.FieldLineage;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationError;

public class UnresolvedJoinColumnError extends ValidationError implements JoinErrorInfo {

    String joinedDataset;

    public UnresolvedJoinColumnError(DatasetHandle parent, FieldLineage column) {
        super(column,
                Severity.ERROR,
                String.format("Unable to resolve join conditions for '%s' and '%s'", parent.getDataset().getName(), column.getDataset().getName()));
        // The joined side is the lineage's own dataset.
        this.joinedDataset = column.getDataset().getName();
    }

    @Override
    public String getJoinedDataset() {
        return joinedDataset;
    }
}
