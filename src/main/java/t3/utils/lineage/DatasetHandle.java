package t3.utils.lineage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dataset a document node reads its rows from, how it joins to the dataset it is nested in
 * (source name and field mappings; none for the root), and the datasets joined into the same
 * document (field lineages).
 */
public class DatasetHandle {

    final Dataset dataset;
    String sourceName;
    final List<FieldMapping> fieldMappings;
    final List<FieldLineage> fieldLineages = new ArrayList<>();

    /** The handle of a root dataset, which joins to nothing. */
    public DatasetHandle(final Dataset dataset) {
        this(dataset, null, null);
    }

    public DatasetHandle(final Dataset dataset, final String sourceName, final List<FieldMapping> fieldMappings) {
        this.dataset = dataset;
        this.sourceName = sourceName;
        this.fieldMappings = fieldMappings == null ? null : new ArrayList<>(fieldMappings);
    }

    public Dataset getDataset() {
        return dataset;
    }

    /**
     * The name the outer rows hold the source record under (the source dataset's name): the join
     * keys are read from that record. Null for a root.
     */
    public String getAlias() {
        return sourceName;
    }

    /** The name of the dataset this one joins to; null for a root. */
    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(final String sourceName) {
        this.sourceName = sourceName;
    }

    /** The join conditions to the source dataset; null for a root. */
    public List<FieldMapping> getFieldMappings() {
        return fieldMappings;
    }

    public List<FieldLineage> getFieldLineages() {
        return fieldLineages;
    }

    /** Joins dataset into the document, matched to the rows of sourceName on fieldMappings. */
    public void addFieldLineage(final Dataset dataset, final String sourceName, final List<FieldMapping> fieldMappings) {
        fieldLineages.add(new FieldLineage(dataset, sourceName, fieldMappings));
    }

    /** Drops the joins of dataset from this document. */
    public void removeDataset(final Dataset dataset) {
        fieldLineages.removeIf(lineage -> lineage.getDataset().equals(dataset));
    }

    Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        map.put("dataset", dataset.toMap());
        map.put("sourceName", sourceName);
        map.put("fieldMappings", fieldMappings == null ? null : mappingsToList(fieldMappings));
        final List<Map<String, Object>> lineages = new ArrayList<>();
        for (final FieldLineage lineage : fieldLineages) {
            lineages.add(lineage.toMap());
        }
        map.put("fieldLineages", lineages);
        return map;
    }

    @SuppressWarnings("unchecked")
    static DatasetHandle fromMap(final Map<String, Object> map) {
        final List<Map<String, Object>> mappings = (List<Map<String, Object>>) map.get("fieldMappings");
        final DatasetHandle handle = new DatasetHandle(Dataset.fromMap((Map<String, Object>) map.get("dataset")),
                (String) map.get("sourceName"), mappings == null ? null : mappingsFromList(mappings));
        final List<Map<String, Object>> lineages = (List<Map<String, Object>>) map.get("fieldLineages");
        if (lineages != null) {
            for (final Map<String, Object> lineage : lineages) {
                handle.fieldLineages.add(FieldLineage.fromMap(lineage));
            }
        }
        return handle;
    }

    static List<Map<String, Object>> mappingsToList(final List<FieldMapping> mappings) {
        final List<Map<String, Object>> list = new ArrayList<>();
        for (final FieldMapping mapping : mappings) {
            list.add(mapping.toMap());
        }
        return list;
    }

    static List<FieldMapping> mappingsFromList(final List<Map<String, Object>> list) {
        final List<FieldMapping> mappings = new ArrayList<>();
        if (list != null) {
            for (final Map<String, Object> map : list) {
                mappings.add(FieldMapping.fromMap(map));
            }
        }
        return mappings;
    }
}
