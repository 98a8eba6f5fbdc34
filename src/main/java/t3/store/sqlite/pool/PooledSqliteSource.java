/*
 * DataSource for one SQLite database file that hands out connections from a ConnectionQueue built
 * around one configured connection. getConnection() therefore blocks while that connection is lent
 * out. The credentials overload of getConnection and the remaining DataSource methods go straight
 * to the underlying SQLiteDataSource and bypass the pool. Construction creates the history
 * directory, opens and configures the connection, and registers close() to run at shutdown.
 * SqliteRegistry builds database paths from DB_DIR and creates the instances.
 */
package t3.store.sqlite.pool;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

import t3.utils.AppPaths;
import t3.utils.LicenseChecker;

public class PooledSqliteSource implements DataSource, ConnectionSource {
    /**
     * Directory holding the history databases, under the application data directory.
     */
    public static final Path DB_DIR = Path.of(AppPaths.getDataDir()
            .toString(), File.separator, "history");
    private final SQLiteDataSource dataSource;
    private final ConnectionQueue pool;

    PooledSqliteSource(String url) throws SQLException {
        this.createDirectories(DB_DIR);
        SQLiteConfig config = new SQLiteConfig();
        // A busy timeout of Integer.MAX_VALUE milliseconds makes SQLite keep waiting on a locked
        // database rather than fail quickly with a busy error.
        config.setBusyTimeout(Integer.MAX_VALUE);
        this.dataSource = new SQLiteDataSource();
        this.dataSource.setUrl(url);
        this.dataSource.setConfig(config);
        // The connection is opened eagerly, so a bad url or unopenable file fails the constructor
        // with SQLException.
        Connection conn = this.dataSource.getConnection();
        this.configure(conn);
        this.pool = new ConnectionQueue(conn);
        LicenseChecker.onShutdown(this::close);
    }

    @Override
    public Connection getConnection() {
        try {
            return this.pool.getConnection();
        } catch (InterruptedException e) {
            // An interrupted wait for the pooled connection surfaces as an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return this.dataSource.getConnection(username, password);
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return this.dataSource.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        this.dataSource.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        this.dataSource.setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return this.dataSource.getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return this.dataSource.getParentLogger();
    }

    @Override
    public Object unwrap(Class iface) throws SQLException {
        return this.dataSource.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class iface) throws SQLException {
        return this.dataSource.isWrapperFor(iface);
    }

    private void createDirectories(Path dbDir) {
        try {
            if (!dbDir.toFile()
                    .exists()) {
                Files.createDirectories(dbDir);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    void close() {
        this.pool.close();
    }


    private void configure(Connection connection) throws SQLException {
        // Auto-commit stays off on the pooled connection for every later borrower, so users must
        // commit their own work.
        connection.setAutoCommit(false);
        // SQLite applies auto_vacuum fully only to a new database or after a VACUUM. The setting
        // is committed before the connection enters the pool.
        connection.createStatement()
                .execute("PRAGMA auto_vacuum=FULL;");
        connection.commit();
    }
}
