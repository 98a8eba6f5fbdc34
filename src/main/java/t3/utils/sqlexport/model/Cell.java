package t3.utils.sqlexport.model;

import t3.veltavio.tosql.SqlValue;

/**
 * One cell of a previewed row: the value its column gets (null for SQL NULL).
 */
public class Cell {

    private final SqlValue value;

    public Cell(SqlValue value) {
        this.value = value;
    }

    public SqlValue getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "(null)" : value.toString();
    }
}
