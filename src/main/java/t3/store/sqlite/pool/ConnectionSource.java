/*
 * Minimal supplier of JDBC connections, implemented by PooledSqliteSource.
 */
package t3.store.sqlite.pool;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionSource {
    Connection getConnection() throws SQLException;
}
