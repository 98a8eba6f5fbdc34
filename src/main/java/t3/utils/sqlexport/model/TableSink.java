package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.List;

import t3.utils.sqlexport.schema.SqlObjectName;

/**
 * The rows one document gives one table, in the order they were made.
 */
public class TableSink {

    private final SqlObjectName table;
    private final List<RowNode> rows = new ArrayList<>();

    public TableSink(SqlObjectName table) {
        this.table = table;
    }

    public SqlObjectName getTable() {
        return table;
    }

    public List<RowNode> getRows() {
        return rows;
    }

    /** A new row of this table made from element. */
    public RowNode addRow(Object element) {
        RowNode row = new RowNode(new RowSource(this, element));
        rows.add(row);
        return row;
    }

    /** The row of this table that holds the value; null when the value is not from this table. */
    public RowNode resolveRow(StageNode value) {
        RowNode row = value.getRow();
        return rows.contains(row) ? row : null;
    }
}
