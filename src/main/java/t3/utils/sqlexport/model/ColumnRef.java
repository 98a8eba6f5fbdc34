package t3.utils.sqlexport.model;

import t3.utils.sqlexport.schema.SqlObjectName;
import t3.veltavio.tosql.SqlType;

/**
 * One column of a mapped table: its name and SQL type, and the field its values come from
 * (fieldPath, dotted, relative to the table's element; "" is the element itself, null a column
 * the migration fills itself, such as a generated key).
 */
public class ColumnRef {

    private String name;
    private final SqlObjectName table;
    private final SqlType type;
    private final String fieldPath;
    private boolean notNull;
    private boolean invalid;
    private boolean nullValue;

    public ColumnRef(String name, SqlObjectName table, SqlType type, String fieldPath) {
        this.name = name;
        this.table = table;
        this.type = type;
        this.fieldPath = fieldPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SqlObjectName getTable() {
        return table;
    }

    public SqlType getType() {
        return type;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    /** Whether a value mapped to this column did not fit its type (and was written as NULL). */
    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    /** Whether the column got only NULLs in the rows looked at last (a preview). */
    public boolean isNullValue() {
        return nullValue;
    }

    public void setNullValue(boolean nullValue) {
        this.nullValue = nullValue;
    }

    public boolean isForeignKey() {
        return false;
    }

    /** "table.column", as messages and previews name the column. */
    public String getLabel() {
        return table.getName() + "." + name;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
