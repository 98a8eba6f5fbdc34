package t3.veltavio.connection;

import app.utils.connman.ConnectionException;
import t3.veltavio.dialect.ComparisonSorter;
import t3.veltavio.dialect.SqlDialect;

/**
 * The sessions of one saved SQL connection for one job: the first acquire opens a session (through
 * the connection's SSH tunnel if it has one), later ones share it until release closes it.
 */
public class SqlDataSource implements PropertyStore {

    private final SqlConnection connection;
    private ComparisonSorter session;

    public SqlDataSource(SqlConnection connection) {
        this.connection = connection;
    }

    @Override
    public synchronized ComparisonSorter acquire() throws InterruptedException, ConnectionException {
        if (Thread.interrupted()) {
            throw new InterruptedException("Cancelled before connecting to " + connection.getDisplayName());
        }
        if (session == null) {
            try {
                session = SqlDialect.forFormat(connection.getDialect()).connect(connection);
            } catch (Exception e) {
                throw new ConnectionException("Could not connect to " + connection.describe(true) + ": " + e.getMessage(), e);
            }
        }
        return session;
    }

    @Override
    public synchronized void release() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    @Override
    public SqlConnection getConnectionInfo() {
        return connection;
    }
}
