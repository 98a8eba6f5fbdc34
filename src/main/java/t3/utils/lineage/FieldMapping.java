package t3.utils.lineage;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One join condition between two datasets: a column of the source (outer) dataset equals a column
 * of the target (joined) dataset.
 */
public class FieldMapping {

    private final String sourceField;
    private final String targetField;

    public FieldMapping(final String sourceField, final String targetField) {
        this.sourceField = sourceField;
        this.targetField = targetField;
    }

    /** The column of the outer dataset. */
    public String getSourceField() {
        return sourceField;
    }

    /** The column of the joined dataset. */
    public String getTargetField() {
        return targetField;
    }

    Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        map.put("sourceField", sourceField);
        map.put("targetField", targetField);
        return map;
    }

    static FieldMapping fromMap(final Map<String, Object> map) {
        return new FieldMapping((String) map.get("sourceField"), (String) map.get("targetField"));
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof FieldMapping && Objects.equals(sourceField, ((FieldMapping) o).sourceField)
                && Objects.equals(targetField, ((FieldMapping) o).targetField);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceField, targetField);
    }
}
