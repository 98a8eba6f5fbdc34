/*
 * Error recorded when the column names of a table or custom-query dataset cannot be fetched. The
 * dataset is the error source. The two constructors differ only in the message: one quotes the
 * table's qualified name and the other the query text. Both keep the dataset's own name for
 * DatasetError.
 */
package t3.utils.validation.errors;

import t3.utils.lineage.CustomQueryDataset;
import t3.utils.lineage.TableDataset;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationError;

public class TableReadError extends ValidationError implements DatasetError {

    private final String datasetName;

    public TableReadError(TableDataset dataset) {
        super(dataset,
                Severity.ERROR,
                String.format("Unable to read data from table '%s' referenced by dataset '%s'", dataset.getTableInfo().getQualifiedName(), dataset.getName()));
        this.datasetName = dataset.getName();
    }

    public TableReadError(CustomQueryDataset dataset) {
        super(dataset,
                Severity.ERROR,
                String.format("Unable to read data from query '%s' referenced by dataset '%s'", dataset.getQuery(), dataset.getName()));
        this.datasetName = dataset.getName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }

}
