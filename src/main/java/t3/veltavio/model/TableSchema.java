package t3.veltavio.model;

import java.util.List;
import java.util.Optional;

/**
 * The columns of one table, in the table's order, as read from the database's metadata.
 */
public class TableSchema {

    private final List<ColumnDefinition> columns;

    public TableSchema(List<ColumnDefinition> columns) {
        this.columns = List.copyOf(columns);
    }

    public List<ColumnDefinition> getColumns() {
        return columns;
    }

    /**
     * The column of that name. An exact match wins; otherwise the name is compared without case,
     * as servers that fold unquoted names (PostgreSQL to lower, others to upper case) would.
     */
    public Optional<ColumnDefinition> findColumn(String name) {
        for (ColumnDefinition column : columns) {
            if (column.getName().equals(name)) {
                return Optional.of(column);
            }
        }
        return columns.stream().filter(c -> c.getName().equalsIgnoreCase(name)).findFirst();
    }
}
