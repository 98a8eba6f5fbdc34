/*
 * Error for a handle whose main join does not resolve. The handle is the source. The message pairs
 * the handle's source name with its dataset's name.
 */
package t3.utils.validation.errors;

import t3.utils.lineage.DatasetHandle;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationError;

public class UnresolvedJoinError extends ValidationError implements JoinErrorInfo {
    String joinedDataset;
    public UnresolvedJoinError(DatasetHandle dataset) {
        super(dataset,
                Severity.ERROR,
                String.format("Unable to resolve join conditions for '%s' and '%s'", dataset.getSourceName(), dataset.getDataset().getName()));
        // The joined side is the handle's own dataset.
        this.joinedDataset = dataset.getDataset().getName();
    }

    @Override
    public String getJoinedDataset() {
        return joinedDataset;
    }

}
