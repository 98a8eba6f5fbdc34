package t3.utils.lineage;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.veltavio.TableInfo;

/**
 * A dataset that reads a whole SQL table, named by catalog, schema and table (catalog or schema
 * null where the database has no such level).
 */
public class TableDataset extends Dataset {

    private final String catalog;
    private final String schema;
    private final String table;

    public TableDataset(final String name, final String catalog, final String schema, final String table) {
        super(name);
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

    public TableInfo getTableInfo() {
        return new TableInfo(catalog, schema, table).normalize();
    }

    /** "catalog.schema" without the levels that are not set; null when neither is. */
    public String getNamespace() {
        return getTableInfo().getNamespace();
    }

    /** The table as a query names it: "catalog.schema.table" without the unset levels. */
    public String getTableReference() {
        return getTableInfo().getQualifiedName();
    }

    /** The table reference, followed by the dataset name where that differs from the table. */
    public String getDisplayName() {
        return table.equals(getName()) ? getTableReference() : getTableReference() + " (" + getName() + ")";
    }

    @Override
    Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        map.put(TYPE_KEY, FULL_TABLE);
        map.put("name", getName());
        map.put("catalog", catalog);
        map.put("schema", schema);
        map.put("table", table);
        return map;
    }

    static TableDataset fromMap(final Map<String, Object> map) {
        return new TableDataset((String) map.get("name"), (String) map.get("catalog"), (String) map.get("schema"), (String) map.get("table"));
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof TableDataset)) {
            return false;
        }
        final TableDataset other = (TableDataset) o;
        return Objects.equals(getName(), other.getName()) && Objects.equals(catalog, other.catalog)
                && Objects.equals(schema, other.schema) && Objects.equals(table, other.table);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName(), catalog, schema, table);
    }
}
