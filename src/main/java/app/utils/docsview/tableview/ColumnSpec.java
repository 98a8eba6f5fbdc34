package app.utils.docsview.tableview;

import java.util.Objects;

import app.utils.document.FieldType;

/**
 * A column the user asked the table to keep in front: the column's dotted path and type. Specs
 * with the same path name the same column, whatever type was recorded.
 */
public final class ColumnSpec {

    private final String key;
    private final FieldType type;

    public ColumnSpec(String key, FieldType type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public FieldType getType() {
        return type;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ColumnSpec)) {
            return false;
        }
        return Objects.equals(key, ((ColumnSpec) other).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
