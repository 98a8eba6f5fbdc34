package t3.utils.lineage;

import java.util.Objects;

/**
 * Where a field's value comes from: a column (field name) of a dataset (dataset name).
 */
public class ColumnSource {

    private String datasetName;
    private final String fieldName;

    public ColumnSource(final String datasetName, final String fieldName) {
        this.datasetName = datasetName;
        this.fieldName = fieldName;
    }

    public String getDatasetName() {
        return datasetName;
    }

    /** Set when the dataset is renamed. */
    public void setDatasetName(final String datasetName) {
        this.datasetName = datasetName;
    }

    /** The column of the dataset. */
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof ColumnSource && Objects.equals(datasetName, ((ColumnSource) o).datasetName)
                && Objects.equals(fieldName, ((ColumnSource) o).fieldName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(datasetName, fieldName);
    }
}
