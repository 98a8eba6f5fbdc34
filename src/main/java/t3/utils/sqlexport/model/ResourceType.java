package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import t3.utils.sqlexport.schema.MappingSettings;
import t3.utils.sqlexport.schema.SqlObjectName;

/**
 * The SQL schema one collection is migrated into: its tables, the root table first and every
 * child table after its parent, and the configuration the statements are written for.
 */
public class ResourceType {

    private final List<SqlObjectName> tables = new ArrayList<>();
    private final SchemaConfiguration configuration;

    public ResourceType(SchemaConfiguration configuration) {
        this.configuration = configuration;
    }

    public SchemaConfiguration getConfiguration() {
        return configuration;
    }

    public SchemaConfiguration getExportContext() {
        return configuration;
    }

    public List<SqlObjectName> getTables() {
        return tables;
    }

    public void addTable(SqlObjectName table) {
        tables.add(table);
        table.setSchema(this);
    }

    /** The root table (the collection's documents). */
    public SqlObjectName getRootTable() {
        return tables.get(0);
    }

    /**
     * The name of the constraint by which table references foreignTable: the one chosen for the
     * table, else a generated one fitted to the server.
     */
    public String foreignKeyName(String table, String foreignTable) {
        for (SqlObjectName candidate : tables) {
            if (candidate.getName().equals(table) && candidate.getForeignKeyName() != null) {
                return candidate.getForeignKeyName();
            }
        }
        return configuration.getMappingSettings().fitColumnName("fk_" + table + "_" + foreignTable);
    }

    /**
     * Fits table and column names to the server's limits; a name that comes out the same as an
     * earlier one of its kind gets a number appended. Names that fit are kept, so preparing twice
     * changes nothing.
     */
    public void prepare() {
        MappingSettings settings = configuration.getMappingSettings();
        Set<String> tableNames = new HashSet<>();
        for (SqlObjectName table : tables) {
            table.setName(unique(settings.fitTableName(table.getName()), tableNames, settings, true));
            Set<String> columnNames = new HashSet<>();
            for (ColumnRef column : table.getColumns()) {
                column.setName(unique(settings.fitColumnName(column.getName()), columnNames, settings, false));
            }
        }
    }

    private static String unique(String name, Set<String> used, MappingSettings settings, boolean table) {
        String candidate = name;
        int n = 2;
        while (!used.add(candidate.toLowerCase())) {
            String suffix = "_" + n++;
            String base = table ? settings.fitTableName(name + suffix) : settings.fitColumnName(name + suffix);
            candidate = base.endsWith(suffix) ? base : base.substring(0, base.length() - suffix.length()) + suffix;
        }
        return candidate;
    }
}
