package t3.veltavio.access;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import app.veltavio.FieldTypes;
import app.veltavio.MetadataException;
import app.veltavio.SqlExecutionException;
import app.veltavio.TableInfo;
import t3.veltavio.columns.ValueKind;
import t3.veltavio.model.ColumnDefinition;
import t3.veltavio.model.TableSchema;

/**
 * Reads a SQL database's table list and whole tables over an open JDBC connection.
 */
public class MetadataConnection {

    private final Connection connection;

    public MetadataConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * The tables matching the patterns (SQL LIKE patterns, null matches all) of the given types
     * (null: all types), as DatabaseMetaData.getTables lists them.
     */
    public List<TableRecord> findTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws MetadataException {
        List<TableRecord> tables = new ArrayList<>();
        try (ResultSet rs = connection.getMetaData().getTables(catalog, schemaPattern, tablePattern, types)) {
            while (rs.next()) {
                tables.add(new TableRecord(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE")));
            }
        } catch (SQLException e) {
            throw new MetadataException("Could not read the tables of the database", e);
        }
        return tables;
    }

    /**
     * The columns of the one table info names, from the database's metadata.
     *
     * @throws SqlExecutionException when the table is not found once or the metadata cannot be read
     */
    public TableSchema readTableSchema(TableInfo info) {
        try {
            TableRecord table = FieldTypes.findSingleTable(this, info);
            List<ColumnDefinition> columns = new ArrayList<>();
            try (ResultSet rs = connection.getMetaData().getColumns(table.getCatalog(), table.getSchema(), table.getName(), null)) {
                while (rs.next()) {
                    String typeName = rs.getString("TYPE_NAME");
                    columns.add(new ColumnDefinition(rs.getString("COLUMN_NAME"), typeName, ValueKind.of(rs.getInt("DATA_TYPE"), typeName)));
                }
            }
            return new TableSchema(columns);
        } catch (MetadataException | SQLException e) {
            throw new SqlExecutionException("Could not read the columns of " + info, e);
        }
    }

    /**
     * A cursor over all rows of a table. tableName is the (qualified) name as the database's
     * metadata gives it; it is an identifier, not a value, so it cannot be a parameter.
     */
    public RowCursor openTable(String tableName) {
        try {
            Statement statement = connection.createStatement();
            try {
                return new RowCursor(statement, statement.executeQuery("SELECT * FROM " + tableName));
            } catch (SQLException e) {
                statement.close();
                throw e;
            }
        } catch (SQLException e) {
            throw new SqlExecutionException("SELECT * FROM " + tableName, "", e);
        }
    }
}
