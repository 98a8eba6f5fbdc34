package t3.veltavio.connection;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import t3.veltavio.access.TableRecord;

/**
 * The metadata of a connected SQL server as the table browser reads it: catalogs, schemas, table
 * types and tables. A failure to read throws SqlExecutionException.
 */
public interface DatabaseConnection {

    ServerInfo getServerInfo();

    /**
     * The tables of the catalog and schema (null: any) of the given types (null: all), waiting at
     * most timeoutMillis for the server's answer.
     *
     * @throws TimeoutException when the server takes longer
     */
    List<TableRecord> fetchTables(String catalog, String schema, String[] types, long timeoutMillis) throws TimeoutException;

    /** The tables matching the patterns (SQL LIKE patterns, null matches all) of the given types. */
    List<TableRecord> findTables(String catalog, String schemaPattern, String tablePattern, String[] types);

    /** The table types the server knows (TABLE, VIEW...). */
    Set<String> getAllTypes();

    List<CatalogInfo> getCatalogInfos();

    List<SchemaInfo> getSchemaInfos();
}
