package t3.utils.sqlexport.model;

import t3.veltavio.tosql.ColumnValue;
import t3.veltavio.tosql.ResourceType;

/**
 * One value of a mapped row: the column it goes to, the row it belongs to, and the value in the
 * Java type the column's SQL type is bound with (null for SQL NULL).
 */
public class StageNode {

    private final ColumnRef column;
    private final RowNode row;
    private final Object value;

    public StageNode(ColumnRef column, RowNode row, Object value) {
        this.column = column;
        this.row = row;
        this.value = value;
    }

    public ColumnRef getColumn() {
        return column;
    }

    /** The row that holds this value (for a key, the row other rows point to). */
    public RowNode getRow() {
        return row;
    }

    public Object getValue() {
        return value;
    }

    /** The value as an INSERT writes it: bound with the column's type. */
    public ColumnValue getColumnValue() {
        return new ColumnValue(column.getLabel(), new ResourceType(column.getType(), value));
    }
}
