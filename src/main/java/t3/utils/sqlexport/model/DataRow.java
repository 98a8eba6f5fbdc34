package t3.utils.sqlexport.model;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.veltavio.tosql.SqlValue;

/**
 * One previewed row of a table: a cell per column, made from the row a document gave the table.
 */
public class DataRow {

    private final Map<ColumnRef, Cell> cells = new LinkedHashMap<>();

    public DataRow(RowNode row) {
        for (Map.Entry<ColumnRef, StageNode> entry : row.getDependencies().entrySet()) {
            Object value = entry.getValue() == null ? null : entry.getValue().getValue();
            // A SQL NULL is a cell without a value.
            cells.put(entry.getKey(), new Cell(value == null ? null : new SqlValue(entry.getKey().getType(), value)));
        }
    }

    public Map<ColumnRef, Cell> getCells() {
        return cells;
    }
}
