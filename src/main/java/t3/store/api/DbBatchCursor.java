/*
 * Contract for reading SQL results in batches of a requested size. It closes via
 * try-with-resources, and nextBatch may also throw CryptoException.
 */
package t3.store.api;

import java.sql.SQLException;
import java.util.List;

import app.cache.secure.CryptoException;

public interface DbBatchCursor extends AutoCloseable{
    boolean hasNext() throws SQLException;

    List nextBatch(int batchSize) throws SQLException, CryptoException;

    @Override
    void close() throws SQLException;
}
