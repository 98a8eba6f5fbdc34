package t3.store.sqlite.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The history store shares one SQLite connection: closing the handed-out proxy gives it back
 * instead of closing it, and a second user waits until then.
 */
class ConnectionQueueTest {

    @Test
    void closingTheProxyReturnsTheConnectionToTheNextUser() throws Exception {
        Connection real = DriverManager.getConnection("jdbc:sqlite::memory:");
        ConnectionQueue queue = new ConnectionQueue(real);

        Connection first = queue.getConnection();
        try (Statement st = first.createStatement()) {
            st.execute("CREATE TABLE t (x INTEGER)");
            st.execute("INSERT INTO t VALUES (7)");
        }

        CompletableFuture<Connection> waiting = CompletableFuture.supplyAsync(() -> {
            try {
                return queue.getConnection();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        Thread.sleep(200);
        assertFalse(waiting.isDone());

        first.close();
        assertFalse(real.isClosed());
        Connection second = waiting.get(5, TimeUnit.SECONDS);
        try (Statement st = second.createStatement(); ResultSet rs = st.executeQuery("SELECT x FROM t")) {
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
        }
        second.close();

        queue.close();
        assertTrue(real.isClosed());
    }
}
