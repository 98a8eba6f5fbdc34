package t3.core.store.tx;

import java.sql.Connection;
import java.sql.SQLException;

import org.pmw.tinylog.Logger;

import t3.store.sqlite.pool.ConnectionSource;
import t3.store.sqlite.pool.PooledSqliteSource;

/**
 * Runs blocks of database work in transactions on the single pooled connection of one SQLite
 * database, and is the {@link ConnectionSource} the table stores of that database use: inside a
 * block they all get the block's connection, so their statements join its transaction.
 *
 * <p>The pool hands its one connection to one holder at a time. The runner takes it when first
 * needed and gives it back when the outermost block on it ends, committed or rolled back. A
 * connection asked for outside a block (to open a cursor, say) stays with the runner until its
 * next block ends, so the cursor remains readable until then.
 */
public class TransactionRunner implements ConnectionSource {

    /** Database work without a result. */
    @FunctionalInterface
    public interface Work {
        void execute() throws SQLException;
    }

    private final PooledSqliteSource source;
    private Connection held;
    private int depth;

    public TransactionRunner(PooledSqliteSource source) {
        this.source = source;
    }

    /** The connection of the block running now, else the one the runner holds or takes. */
    @Override
    public synchronized Connection getConnection() throws SQLException {
        if (held == null) {
            held = source.getConnection();
        }
        return held;
    }

    /**
     * Makes sure the runner holds an open connection before work outside a block starts.
     *
     * @throws SQLException when the database connection is closed
     */
    public synchronized void checkConnection() throws SQLException {
        if (getConnection().isClosed()) {
            throw new SQLException("The database connection is closed");
        }
    }

    /** Runs the work in one transaction. */
    public void run(Work work) throws SQLException {
        call(() -> {
            work.execute();
            return null;
        });
    }

    /**
     * Runs the block in one transaction and returns its result. A block started inside another
     * joins the outer transaction. A failure rolls the transaction back and is rethrown.
     */
    public synchronized Object call(TransactionBlock block) throws SQLException {
        Connection connection = getConnection();
        if (depth > 0) {
            depth++;
            try {
                return block.execute();
            } finally {
                depth--;
            }
        }
        boolean autoCommit = connection.getAutoCommit();
        depth = 1;
        try {
            connection.setAutoCommit(false);
            Object result = block.execute();
            connection.commit();
            return result;
        } catch (SQLException | RuntimeException e) {
            rollback(connection);
            throw e;
        } finally {
            depth = 0;
            try {
                connection.setAutoCommit(autoCommit);
            } finally {
                release();
            }
        }
    }

    private static void rollback(Connection connection) {
        try {
            connection.rollback();
        } catch (SQLException e) {
            Logger.error(e, "Rollback failed");
        }
    }

    /**
     * Gives back the connection taken outside a block, once the cursor reading on it is closed.
     * While a block runs, the block keeps the connection.
     */
    public synchronized void releaseConnection() throws SQLException {
        if (depth == 0) {
            release();
        }
    }

    /** Gives the connection back to the pool (closing the pool's proxy releases it). */
    private void release() throws SQLException {
        Connection connection = held;
        held = null;
        if (connection != null) {
            connection.close();
        }
    }
}
