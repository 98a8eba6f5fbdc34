package t3.utils.sqlexport.model;

import t3.utils.sqlexport.schema.SqlObjectName;

/**
 * A column that holds the key of a row of another table (a child table's link to its parent
 * row); it has the referenced column's type.
 */
public class ForeignColumnRef extends ColumnRef {

    private final ColumnRef referencedColumn;

    public ForeignColumnRef(String name, SqlObjectName table, ColumnRef referencedColumn) {
        super(name, table, referencedColumn.getType(), null);
        this.referencedColumn = referencedColumn;
    }

    public ColumnRef getReferencedColumn() {
        return referencedColumn;
    }

    public SqlObjectName getReferencedTable() {
        return referencedColumn.getTable();
    }

    @Override
    public boolean isForeignKey() {
        return true;
    }
}
