package t3.utils.sqlexport.schema;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.ForeignColumnRef;
import t3.utils.sqlexport.model.ResourceType;
import t3.utils.sqlexport.model.SchemaConfiguration;

/**
 * One table of a collection's SQL schema. The root table takes the collection's documents; a
 * child table takes the elements of an array (sourcePath, relative to its parent's element), each
 * row keyed by a generated number and pointing to its parent's row through a foreign key column.
 */
public class SqlObjectName {

    private String name;
    private final String sourcePath;
    private final SqlObjectName parent;
    private final List<ColumnRef> columns = new ArrayList<>();
    private ColumnRef primaryKey;
    private ResourceType schema;
    private String foreignKeyName;

    public SqlObjectName(String name, String sourcePath, SqlObjectName parent) {
        this.name = name;
        this.sourcePath = sourcePath;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The array the rows come from, relative to the parent's element; null for the root table. */
    public String getSourcePath() {
        return sourcePath;
    }

    /** The table whose rows this one's rows belong to; null for the root table. */
    public SqlObjectName getParent() {
        return parent;
    }

    public List<ColumnRef> getColumns() {
        return columns;
    }

    public void addColumn(ColumnRef column) {
        columns.add(column);
    }

    public ColumnRef getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(ColumnRef primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** The tables this one's foreign keys point to. */
    public Set<SqlObjectName> getReferencedTables() {
        Set<SqlObjectName> tables = new LinkedHashSet<>();
        for (ColumnRef column : columns) {
            if (column.isForeignKey()) {
                tables.add(((ForeignColumnRef) column).getReferencedTable());
            }
        }
        return tables;
    }

    public void setSchema(ResourceType schema) {
        this.schema = schema;
    }

    /** What decides the types of the table's columns: the schema's configuration (its flavour). */
    public SchemaConfiguration getTypeMapper() {
        return schema.getConfiguration();
    }

    /** The name of this table's constraint on its parent; null for the generated name. */
    public String getForeignKeyName() {
        return foreignKeyName;
    }

    public void setForeignKeyName(String foreignKeyName) {
        this.foreignKeyName = foreignKeyName;
    }

    @Override
    public String toString() {
        return name;
    }
}
