package t3.utils.sqlexport.mapping;

import java.util.List;

import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.schema.SqlObjectName;

/**
 * A table of a migration as the preview lists it.
 */
public class SqlTable {

    private final SqlObjectName table;

    public SqlTable(SqlObjectName table) {
        this.table = table;
    }

    public SqlObjectName getTable() {
        return table;
    }

    public String getName() {
        return table.getName();
    }

    public List<ColumnRef> getColumns() {
        return table.getColumns();
    }

    /** How the table is shown when nothing else is asked for: its primary key column marked. */
    public DetailOptions getDefaultOptions() {
        return new DetailOptions(table.getPrimaryKey());
    }
}
