package app.cache.secure;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.changelog.update.UpdateBlobData;
import t3.store.api.DbBatchCursor;
import t3.store.api.DbCheckedCursor;

/**
 * Reads the update actions of a collection in batches, decrypting each stored row into its update
 * data with the store's keys. Closing it closes the rows and gives the database connection back.
 */
class ActionCursor implements DbCheckedCursor {

    private final EncryptedStore store;
    private final DbBatchCursor rows;

    ActionCursor(EncryptedStore store, DbBatchCursor rows) {
        this.store = store;
        this.rows = rows;
    }

    @Override
    public boolean hasNext() throws SQLException {
        return rows.hasNext();
    }

    /** The next rows, at most batchSize, decrypted; one row that does not decrypt fails all. */
    @Override
    public List nextBatch(int batchSize) throws SQLException, CryptoException {
        List<?> blobs = rows.nextBatch(batchSize);
        List<Object> batch = new ArrayList<>(blobs.size());
        for (Object blob : blobs) {
            batch.add(store.toUpdateData((UpdateBlobData) blob));
        }
        return batch;
    }

    @Override
    public void close() throws SQLException {
        try {
            rows.close();
        } finally {
            store.runner.releaseConnection();
        }
    }
}
