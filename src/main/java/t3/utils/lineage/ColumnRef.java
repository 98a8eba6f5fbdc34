package t3.utils.lineage;

import java.util.Map;

import app.utils.document.FieldType;

/**
 * A field whose value is a SQL column: which column of which dataset, and the field type the
 * value is converted to.
 */
public class ColumnRef extends LineageNode {

    private final ColumnSource source;
    private final FieldType fieldType;

    public ColumnRef(final ColumnSource source, final FieldType fieldType) {
        this.source = source;
        this.fieldType = fieldType;
    }

    public ColumnSource getSource() {
        return source;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    @Override
    protected void toMap(final Map<String, Object> map) {
        map.put("datasetName", source.getDatasetName());
        map.put("fieldName", source.getFieldName());
        map.put("fieldType", fieldType == null ? null : fieldType.name());
    }

    static ColumnRef fromMap(final Map<String, Object> map) {
        final String type = (String) map.get("fieldType");
        return new ColumnRef(new ColumnSource((String) map.get("datasetName"), (String) map.get("fieldName")),
                type == null ? null : FieldType.valueOf(type));
    }
}
