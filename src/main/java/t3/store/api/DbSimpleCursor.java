/*
 * Batch cursor contract like DbCursor, except that nextBatch declares only SQLException.
 */
package t3.store.api;

import java.sql.SQLException;
import java.util.List;

public interface DbSimpleCursor extends AutoCloseable{
    boolean hasNext() throws SQLException;

    List nextBatch(int batchSize) throws SQLException;

    @Override
    void close() throws SQLException;
}
