package t3.veltavio.columns;

import app.veltavio.cell.ColumnNode;

/**
 * One column of the current row of a cursor: the column and its cell. A column whose value is
 * built by the read's field processor (not taken from the cell) needs processing.
 */
public class ColumnInfo {

    private final ColumnType column;
    private final ColumnNode value;
    private final boolean needsProcessing;

    public ColumnInfo(ColumnType column, ColumnNode value, boolean needsProcessing) {
        this.column = column;
        this.value = value;
        this.needsProcessing = needsProcessing;
    }

    public ColumnType getColumn() {
        return column;
    }

    public ColumnNode getValue() {
        return value;
    }

    public boolean needsProcessing() {
        return needsProcessing;
    }
}
