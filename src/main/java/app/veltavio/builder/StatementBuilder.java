package app.veltavio.builder;

import java.util.ArrayList;
import java.util.List;

import app.veltavio.BoundStatement;
import app.veltavio.SqlFormat;
import app.veltavio.SqlRenderable;
import app.veltavio.SqlStatementFactory;
import java.util.LinkedHashMap;
import java.util.Map;

import t3.veltavio.query.SelectQuery;
import t3.veltavio.tosql.ColumnValue;
import t3.veltavio.tosql.ResourceType;
import t3.veltavio.tosql.TableBuilder;

/**
 * Writes the SQL text of one server's flavour. The base writes ANSI SQL (double-quoted
 * identifiers); MySQL/MariaDB quote with backticks; dialects that differ further have their own
 * subclass.
 */
public class StatementBuilder {

    private final SqlFormat format;
    private String targetNamespace;
    private String targetTable;
    private final Map<String, TableBuilder> tables = new LinkedHashMap<>();

    public StatementBuilder(SqlFormat format) {
        this.format = format;
    }

    public SqlFormat getFormat() {
        return format;
    }

    /** The identifier quoted for this flavour, quote characters inside it doubled. */
    public String quote(String identifier) {
        if (format.isMySQL()) {
            return "`" + identifier.replace("`", "``") + "`";
        }
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * The table the next queries read: namespace ("catalog.schema", either part, or null) and
     * table name, each part quoted when the query is written.
     */
    public void setTarget(String namespace, String table) {
        this.targetNamespace = namespace;
        this.targetTable = table;
    }

    /**
     * Writes the query in this flavour. The table is the target set before (quoted part by part);
     * without one, the query's own table name is used as given. The condition's values stay
     * placeholders, bound in order from the list given to buildFromList.
     */
    public SqlStatementFactory build(SelectQuery query) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (query.getLimit() >= 0 && format.isMSSQL()) {
            sql.append("TOP ").append(query.getLimit()).append(' ');
        }
        if (query.getColumns().isEmpty()) {
            sql.append('*');
        } else {
            List<String> columns = new ArrayList<>();
            for (String column : query.getColumns()) {
                columns.add(quote(column));
            }
            sql.append(String.join(", ", columns));
        }
        sql.append(" FROM ").append(targetTable != null ? qualifiedTarget() : query.getFrom());
        if (query.getWhere() != null) {
            sql.append(" WHERE ").append(query.getWhere().render(this::quote));
        }
        if (query.getLimit() >= 0 && !format.isMSSQL()) {
            if (format.isMySQL() || format.isPostgres()) {
                sql.append(" LIMIT ").append(query.getLimit());
            } else {
                sql.append(" FETCH FIRST ").append(query.getLimit()).append(" ROWS ONLY");
            }
        }
        final String text = sql.toString();
        return new SqlStatementFactory() {
            @Override
            public SqlRenderable buildFromList(List list) {
                return new BoundStatement(text, list, format);
            }

            @Override
            public String toSqlString() {
                return text;
            }
        };
    }

    private String qualifiedTarget() {
        StringBuilder name = new StringBuilder();
        if (targetNamespace != null) {
            for (String part : targetNamespace.split("\\.")) {
                name.append(quote(part)).append('.');
            }
        }
        return name.append(quote(targetTable)).toString();
    }

    /** The identifier quoted for this flavour (see quote). */
    public String quoteIdentifier(String identifier) {
        return quote(identifier);
    }

    /** Registers a table definition; the table statements below find it by name. */
    public void addTable(TableBuilder table) {
        tables.put(table.getName(), table);
    }

    private TableBuilder table(String name) {
        TableBuilder table = tables.get(name);
        if (table == null) {
            throw new IllegalArgumentException("No table definition for " + name);
        }
        return table;
    }

    /**
     * CREATE TABLE of a registered table: its columns with their types and NOT NULL, and the
     * primary key. Foreign keys are added afterwards by buildAlterTable, so tables can be created
     * in any order.
     */
    public SqlRenderable buildCreateTable(String name) {
        TableBuilder table = table(name);
        List<String> parts = new ArrayList<>();
        for (TableBuilder.ColumnBuilder column : table.getColumns()) {
            boolean key = column.isForeignKey() || column.getName().equals(table.getPrimaryKey());
            String type = key ? column.getType().getKeyTypeName(format) : column.getType().getTypeName(format);
            parts.add(quote(column.getName()) + " " + type + (column.isNullable() ? "" : " NOT NULL"));
        }
        if (table.getPrimaryKey() != null) {
            parts.add("PRIMARY KEY (" + quote(table.getPrimaryKey()) + ")");
        }
        String sql = "CREATE TABLE " + quote(name) + " (" + String.join(", ", parts) + ")";
        return () -> sql;
    }

    /**
     * DROP TABLE of name. As the undo of a CREATE (undo true) it drops the table just made; as the
     * preparation of a run it drops the table if it exists, with CASCADE when asked and the server
     * says it. firstTable tells the first statement of a run from the others; the statement is the
     * same for every table.
     */
    public SqlRenderable buildTableStatement(String name, boolean undo, boolean cascade, boolean firstTable) {
        StringBuilder sql = new StringBuilder("DROP TABLE ");
        if (!undo && (format.isMySQL() || format.isPostgres() || format == SqlFormat.MSSQL_2016)) {
            sql.append("IF EXISTS ");
        }
        sql.append(quote(name));
        if (!undo && cascade && format.isCascadeDropTableExplicitlySupported()) {
            sql.append(" CASCADE");
        }
        String text = sql.toString();
        return () -> text;
    }

    /**
     * The foreign-key constraints of a registered table as one ALTER TABLE; empty text when the
     * table references no other.
     */
    public SqlRenderable buildAlterTable(String name) {
        List<String> constraints = new ArrayList<>();
        for (TableBuilder.ColumnBuilder column : table(name).getColumns()) {
            if (column.isForeignKey()) {
                constraints.add("ADD CONSTRAINT " + quote(column.getConstraintName()) + " FOREIGN KEY (" + quote(column.getName())
                        + ") REFERENCES " + quote(column.getForeignTable()) + " (" + quote(column.getForeignColumn()) + ")");
            }
        }
        String sql = constraints.isEmpty() ? "" : "ALTER TABLE " + quote(name) + " " + String.join(", ", constraints);
        return () -> sql;
    }

    /** Drops the constraints buildAlterTable adds (its undo); empty text when there are none. */
    public SqlRenderable buildAlterTableFollowUp(String name) {
        List<String> drops = new ArrayList<>();
        for (TableBuilder.ColumnBuilder column : table(name).getColumns()) {
            if (column.isForeignKey()) {
                drops.add((format.isMySQL() ? "DROP FOREIGN KEY " : "DROP CONSTRAINT ") + quote(column.getConstraintName()));
            }
        }
        String sql = drops.isEmpty() ? "" : "ALTER TABLE " + quote(name) + " " + String.join(", ", drops);
        return () -> sql;
    }

    /** An INSERT of one row into table, the values given with withValues in column order. */
    public Insert insertInto(String table, List<String> columns) {
        return new Insert(table, columns);
    }

    /** An INSERT waiting for its values. */
    public class Insert {
        private final String table;
        private final List<String> columns;

        Insert(String table, List<String> columns) {
            this.table = table;
            this.columns = columns;
        }

        /** The statement with one parameter per value (null values write SQL NULL). */
        public SqlRenderable withValues(List<ColumnValue> values) {
            List<String> names = new ArrayList<>();
            List<String> marks = new ArrayList<>();
            for (String column : columns) {
                names.add(quote(column));
                marks.add("?");
            }
            List<ResourceType> params = new ArrayList<>();
            for (ColumnValue value : values) {
                params.add(value.getValue() != null ? value.getValue() : new ResourceType(null, null));
            }
            String sql = "INSERT INTO " + quote(table) + " (" + String.join(", ", names) + ") VALUES (" + String.join(", ", marks) + ")";
            return new BoundStatement(sql, params, format);
        }
    }
}
