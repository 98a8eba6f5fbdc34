/*
 * Lends out SQLite connections from a blocking queue, each wrapped in a proxy whose close() puts
 * the real connection back. As constructed the queue holds one connection, so getConnection blocks
 * every other caller until the current borrower closes its proxy.
 */
package t3.store.sqlite.pool;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.LinkedBlockingQueue;

import org.pmw.tinylog.Logger;

public class ConnectionQueue {
    private final LinkedBlockingQueue connections = new LinkedBlockingQueue();

    ConnectionQueue(Connection connection) {
        this.connections.add(connection);
    }

    Connection getConnection() throws InterruptedException {
        Connection connection = this.takeConnection();
        // The proxy is handed out instead of the raw connection so that the caller's close()
        // returns the connection here through PooledConnectionHandler.
        Connection proxy = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[]{Connection.class}, new PooledConnectionHandler(this, connection));
        return proxy;
    }

    void close() {
        Connection conn;
        try {
            conn = (Connection) this.connections.poll();
            if (conn != null) {
                conn.close();
            }

        } catch (SQLException e) {
            Logger.error(e);
            throw new RuntimeException(e);
        }
    }

    private Connection takeConnection() throws InterruptedException {
        // take() waits with no timeout and throws InterruptedException if the waiting thread is
        // interrupted.
        return (Connection) this.connections.take();
    }

    final void returnConnection(Connection connection) throws InterruptedException {
        this.connections.put(connection);
    }
}
