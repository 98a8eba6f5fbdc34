package app.veltavio;

import java.util.Objects;

import com.google.common.base.Strings;

/**
 * Names a SQL table by catalog, schema and table name; catalog and schema are null where the
 * database has no such level. Used as a map key, so equal names are equal infos.
 */
public class TableInfo {

    private final String catalog;
    private final String schema;
    private final String table;

    public TableInfo(String catalog, String schema, String table) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    /** The same table with empty catalog and schema names as null, so "" and null compare equal. */
    public TableInfo normalize() {
        return new TableInfo(Strings.emptyToNull(catalog), Strings.emptyToNull(schema), table);
    }

    /** "catalog.schema", or the one of them that is set; null when neither is. */
    public String getNamespace() {
        return FieldTypes.joinNames(Strings.emptyToNull(catalog), Strings.emptyToNull(schema));
    }

    /** "catalog.schema.table" without the levels that are not set. */
    public String getQualifiedName() {
        return FieldTypes.joinNames(getNamespace(), table);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableInfo)) {
            return false;
        }
        TableInfo other = (TableInfo) o;
        return Objects.equals(catalog, other.catalog) && Objects.equals(schema, other.schema) && Objects.equals(table, other.table);
    }

    @Override
    public int hashCode() {
        return Objects.hash(catalog, schema, table);
    }

    @Override
    public String toString() {
        return getQualifiedName();
    }
}
