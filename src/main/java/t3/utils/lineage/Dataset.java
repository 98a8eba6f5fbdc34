package t3.utils.lineage;

import java.util.Map;

/**
 * Base type for a dataset object within a {@link LineageGraph}.
 */
public abstract class Dataset {

    static final String TYPE_KEY = "DATASET_TYPE";
    static final String FULL_TABLE = "FULL_TABLE";
    static final String CUSTOM_SQL_QUERY = "CUSTOM_SQL_QUERY";
    static final String NO_DATA_DATASET = "NO_DATA_DATASET";

    private String name;

    public Dataset(final String name) {
        this.name = name;
    }

    /**
     * Name of the dataset.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the dataset.
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Converts this object into a map of basic types for lossless serialization.
     */
    abstract Map<String, Object> toMap();

    /**
     * Deserializes the result of an earlier call to {@link #toMap} on this object.
     */
    static Dataset fromMap(final Map<String, Object> map) {
        // A missing type key falls back to a full table, so maps without the key still load.
        final String type = (String) map.get(TYPE_KEY);

        if (type == null) {
            // Without a stored type the dataset is read as a full table
            return TableDataset.fromMap(map);
        }

        switch (type) {
            case FULL_TABLE:
                return TableDataset.fromMap(map);

            case CUSTOM_SQL_QUERY:
                return CustomQueryDataset.fromMap(map);

            case NO_DATA_DATASET:
                return DatasetPlaceholder.fromMap(map);

            default:
                throw new UnsupportedOperationException();
        }
    }
}
