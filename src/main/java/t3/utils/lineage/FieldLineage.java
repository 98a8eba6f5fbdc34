package t3.utils.lineage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A dataset joined into a document (a "document" property): its rows are matched to the rows of
 * the source dataset on the field mappings, and its columns fill the same document.
 */
public class FieldLineage {

    private final Dataset dataset;
    private String sourceName;
    private final List<FieldMapping> fieldMappings;

    public FieldLineage(final Dataset dataset, final String sourceName, final List<FieldMapping> fieldMappings) {
        this.dataset = dataset;
        this.sourceName = sourceName;
        this.fieldMappings = new ArrayList<>(fieldMappings);
    }

    /** The joined dataset. */
    public Dataset getDataset() {
        return dataset;
    }

    /**
     * The name the rows being joined from hold the source record under (the source dataset's
     * name): the join keys are read from that record.
     */
    public String getAlias() {
        return sourceName;
    }

    /** The name of the dataset the join starts from. */
    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(final String sourceName) {
        this.sourceName = sourceName;
    }

    public List<FieldMapping> getFieldMappings() {
        return fieldMappings;
    }

    Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        map.put("dataset", dataset.toMap());
        map.put("sourceName", sourceName);
        map.put("fieldMappings", DatasetHandle.mappingsToList(fieldMappings));
        return map;
    }

    @SuppressWarnings("unchecked")
    static FieldLineage fromMap(final Map<String, Object> map) {
        return new FieldLineage(Dataset.fromMap((Map<String, Object>) map.get("dataset")), (String) map.get("sourceName"),
                DatasetHandle.mappingsFromList((List<Map<String, Object>>) map.get("fieldMappings")));
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof FieldLineage)) {
            return false;
        }
        final FieldLineage other = (FieldLineage) o;
        return dataset.equals(other.dataset) && Objects.equals(sourceName, other.sourceName) && fieldMappings.equals(other.fieldMappings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataset, sourceName, fieldMappings);
    }
}
