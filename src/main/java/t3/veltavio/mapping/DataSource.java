package t3.veltavio.mapping;

import app.utils.document.FieldType;

/**
 * Where one field of a document read from SQL comes from: the column (its path in the row), the
 * type its value is converted to, and the name the field gets in the document.
 */
public interface DataSource {

    /** The column the value is read from. */
    String getSourcePath();

    /** The target type; null keeps the value's own type. */
    FieldType getFieldType();

    /** The field's name in the document (dots make embedded documents). */
    String getTargetName();
}
