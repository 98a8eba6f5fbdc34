package t3.veltavio.tosql;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The definition of a table to create: its columns in order, which of them reference another
 * table (and under which constraint name), and its primary key. A statement builder writes the
 * CREATE TABLE and the foreign-key constraints from it.
 */
public class TableBuilder {

    /** One column of the table. */
    public static class ColumnBuilder {
        private final String name;
        private final SqlType type;
        private final String foreignTable;
        private final String foreignColumn;
        private final String constraintName;
        private boolean nullable = true;

        ColumnBuilder(String name, SqlType type, String foreignTable, String foreignColumn, String constraintName) {
            this.name = name;
            this.type = type;
            this.foreignTable = foreignTable;
            this.foreignColumn = foreignColumn;
            this.constraintName = constraintName;
        }

        public ColumnBuilder setNullable(boolean nullable) {
            this.nullable = nullable;
            return this;
        }

        public String getName() {
            return name;
        }

        public SqlType getType() {
            return type;
        }

        public boolean isNullable() {
            return nullable;
        }

        public boolean isForeignKey() {
            return foreignTable != null;
        }

        public String getForeignTable() {
            return foreignTable;
        }

        public String getForeignColumn() {
            return foreignColumn;
        }

        public String getConstraintName() {
            return constraintName;
        }
    }

    private final String name;
    private final List<ColumnBuilder> columns = new ArrayList<>();
    private String primaryKey;

    public TableBuilder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ColumnBuilder addColumn(String columnName, SqlType type) {
        ColumnBuilder column = new ColumnBuilder(columnName, type, null, null, null);
        columns.add(column);
        return column;
    }

    /** A column that references foreignColumn of foreignTable, under the constraint name key. */
    public ColumnBuilder addColumn(String columnName, SqlType type, String foreignTable, String foreignColumn, String key) {
        ColumnBuilder column = new ColumnBuilder(columnName, type, foreignTable, foreignColumn, key);
        columns.add(column);
        return column;
    }

    public Optional<ColumnBuilder> findColumn(String columnName) {
        return columns.stream().filter(c -> c.getName().equals(columnName)).findFirst();
    }

    public List<ColumnBuilder> getColumns() {
        return columns;
    }

    public void setPrimaryKey(String columnName) {
        this.primaryKey = columnName;
    }

    /** The primary key column's name; null when the table has none. */
    public String getPrimaryKey() {
        return primaryKey;
    }
}
