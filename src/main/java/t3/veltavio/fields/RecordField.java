package t3.veltavio.fields;

import app.utils.document.FieldType;
import t3.veltavio.mapping.DataSource;

/**
 * A column of a SQL read mapped to a document field: which column, which field name (dots make
 * embedded documents) and which type the value is converted to.
 */
public class RecordField implements DataSource {

    private final String columnName;
    private final String fieldName;
    private final FieldType fieldType;

    public RecordField(String columnName, String fieldName, FieldType fieldType) {
        this.columnName = columnName;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The target type; null keeps the value's own type. */
    public FieldType getFieldType() {
        return fieldType;
    }

    @Override
    public String getSourcePath() {
        return columnName;
    }

    @Override
    public String getTargetName() {
        return fieldName;
    }
}
