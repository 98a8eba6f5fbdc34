package t3.utils.sqlexport.model;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.sqlexport.schema.SqlObjectName;

/**
 * What one document becomes: for each table of the schema, the rows it gives that table.
 */
public class RowMapping {

    private final Map<SqlObjectName, TableSink> tableSinks = new LinkedHashMap<>();

    public Map<SqlObjectName, TableSink> getTableSinks() {
        return tableSinks;
    }

    /** The sink of table, made on first use. */
    public TableSink sinkFor(SqlObjectName table) {
        return tableSinks.computeIfAbsent(table, TableSink::new);
    }
}
