package t3.veltavio.session;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.pmw.tinylog.Logger;

import app.veltavio.MetadataException;
import app.veltavio.SqlExecutionException;
import t3.veltavio.access.TableRecord;
import t3.veltavio.connection.CatalogInfo;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connection.SchemaInfo;
import t3.veltavio.connection.ServerInfo;
import t3.veltavio.dialect.ComparisonSorter;

/**
 * A SQL session held open for browsing the server's tables. Closing it closes the session and
 * then tells the listeners (caches of its metadata drop their entries).
 */
public class OpenConnection implements DatabaseConnection, AutoCloseable {

    private final ComparisonSorter session;
    private final List<Runnable> closeListeners = new ArrayList<>();

    public OpenConnection(ComparisonSorter session) {
        this.session = session;
    }

    public ComparisonSorter getSession() {
        return session;
    }

    public synchronized void addCloseListener(Runnable listener) {
        closeListeners.add(listener);
    }

    @Override
    public ServerInfo getServerInfo() {
        String database = session.getSettings().getDatabaseName();
        return new ServerInfo(session.getDialect().getFormat(), database == null || database.isEmpty() ? List.of() : List.of(database));
    }

    @Override
    public List<TableRecord> fetchTables(String catalog, String schema, String[] types, long timeoutMillis) throws TimeoutException {
        CompletableFuture<List<TableRecord>> tables = CompletableFuture.supplyAsync(() -> findTables(catalog, schema, null, types));
        try {
            return tables.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SqlExecutionException("Interrupted while reading the tables", e);
        } catch (ExecutionException e) {
            throw new SqlExecutionException("Could not read the tables: " + e.getCause().getMessage(), e.getCause());
        }
    }

    @Override
    public List<TableRecord> findTables(String catalog, String schemaPattern, String tablePattern, String[] types) {
        try {
            return session.findTables(catalog, schemaPattern, tablePattern, types);
        } catch (MetadataException e) {
            throw new SqlExecutionException(e.getMessage(), e);
        }
    }

    @Override
    public Set<String> getAllTypes() {
        Set<String> types = new LinkedHashSet<>();
        try (ResultSet rs = session.getDatabaseMetaData().getTableTypes()) {
            while (rs.next()) {
                types.add(rs.getString("TABLE_TYPE"));
            }
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not read the table types", e);
        }
        return types;
    }

    @Override
    public List<CatalogInfo> getCatalogInfos() {
        List<CatalogInfo> catalogs = new ArrayList<>();
        try (ResultSet rs = session.getDatabaseMetaData().getCatalogs()) {
            while (rs.next()) {
                catalogs.add(new CatalogInfo(rs.getString("TABLE_CAT")));
            }
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not read the catalogs", e);
        }
        return catalogs;
    }

    @Override
    public List<SchemaInfo> getSchemaInfos() {
        List<SchemaInfo> schemas = new ArrayList<>();
        DatabaseMetaData metaData = session.getDatabaseMetaData();
        try (ResultSet rs = metaData.getSchemas()) {
            while (rs.next()) {
                schemas.add(new SchemaInfo(rs.getString("TABLE_CATALOG"), rs.getString("TABLE_SCHEM")));
            }
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not read the schemas", e);
        }
        return schemas;
    }

    @Override
    public void close() {
        session.close();
        List<Runnable> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(closeListeners);
        }
        for (Runnable listener : listeners) {
            try {
                listener.run();
            } catch (RuntimeException e) {
                Logger.warn(e, "A listener of a closed SQL connection failed");
            }
        }
    }
}
