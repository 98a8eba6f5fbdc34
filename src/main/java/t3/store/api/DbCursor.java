/*
 * Batch cursor contract whose nextBatch can raise SQLException or CryptoException and whose close
 * declares only SQLException.
 */
package t3.store.api;

import java.sql.SQLException;
import java.util.List;

import app.cache.secure.CryptoException;

public interface DbCursor extends AutoCloseable {
    boolean hasNext() throws SQLException;

    List nextBatch(int batchSize) throws SQLException, CryptoException;

    @Override
    void close() throws SQLException;
}
