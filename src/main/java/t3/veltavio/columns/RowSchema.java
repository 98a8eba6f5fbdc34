package t3.veltavio.columns;

/**
 * One row read from a cursor: its columns in result order.
 */
public class RowSchema {

    private final ColumnInfo[] columns;

    public RowSchema(ColumnInfo[] columns) {
        this.columns = columns;
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }

    public String getColumnName(int index) {
        return columns[index].getColumn().getName();
    }
}
