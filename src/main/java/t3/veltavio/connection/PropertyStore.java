package t3.veltavio.connection;

import app.utils.connman.ConnectionException;
import t3.veltavio.dialect.ComparisonSorter;

/**
 * Where a SQL job gets its session from: acquire opens (or hands out) the session, release gives
 * it back once the job is done with it.
 */
public interface PropertyStore {

    /**
     * @throws InterruptedException when the job is cancelled while connecting
     * @throws ConnectionException when the server cannot be reached or refuses the login
     */
    ComparisonSorter acquire() throws InterruptedException, ConnectionException;

    void release();

    /** The saved connection the sessions go to. */
    SqlConnection getConnectionInfo();
}
