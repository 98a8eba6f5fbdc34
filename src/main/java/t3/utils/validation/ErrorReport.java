/*
 * Adds typed questions on top of the source-based lookup. Each method first takes the errors whose
 * source equals the argument, then tests them for a marker interface or class.
 */
package t3.utils.validation;

import java.util.List;

import t3.utils.lineage.Dataset;
import t3.utils.lineage.DatasetHandle;
import t3.utils.lineage.FieldLineage;
import t3.utils.validation.errors.DatasetError;
import t3.utils.validation.errors.JoinErrorInfo;
import t3.utils.validation.errors.TableReadError;

public class ErrorReport extends ErrorList {

    public ErrorReport(List errors) {
        super(errors);
    }

    /**
     * Only errors that implement DatasetError are compared, and only by the dataset name they
     * carry.
     */
    public boolean hasDatasetErrorNamed(Object source, String name) {
        return getErrorsFor(source).stream()
                .filter(error -> error instanceof DatasetError)
                .anyMatch(o -> ((DatasetError) o).getDatasetName().equals(name));
    }

    public boolean hasUnresolvedDataset(Object source) {
        return getErrorsFor(source).stream()
                .anyMatch(o -> o instanceof DatasetError);
    }

    public boolean hasTableError(Dataset table) {
        return getErrorsFor(table).stream()
                .anyMatch(o -> o instanceof TableReadError);
    }

    /**
     * Join errors are keyed by different sources: UnresolvedJoinError by the DatasetHandle and
     * UnresolvedJoinColumnError by the FieldLineage. Each overload therefore finds only its own
     * kind.
     */
    public boolean hasJoinError(DatasetHandle dataset) {
        return getErrorsFor(dataset).stream()
                .anyMatch(o -> o instanceof JoinErrorInfo);
    }

    public boolean hasJoinColumnError(FieldLineage channelLink) {
        return getErrorsFor(channelLink).stream()
                .anyMatch(o -> o instanceof JoinErrorInfo);
    }
}
