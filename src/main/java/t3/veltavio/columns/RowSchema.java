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

    /**
     * The cell of the named column; an exact match wins, otherwise the name is compared without
     * case (servers fold unquoted names). Null when the row has no such column.
     */
    public app.veltavio.cell.ColumnNode getColumn(String name) {
        for (ColumnInfo column : columns) {
            if (column.getColumn().getName().equals(name)) {
                return column.getValue();
            }
        }
        for (ColumnInfo column : columns) {
            if (column.getColumn().getName().equalsIgnoreCase(name)) {
                return column.getValue();
            }
        }
        return null;
    }
}
