package app.cache.secure;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.changelog.deletion.DeletionPayload;
import t3.store.api.DbCursor;
import t3.store.api.DbSimpleCursor;

/**
 * Reads the deletion actions of a collection in batches, decrypting each stored row into its
 * deletion data with the store's keys. Closing it closes the rows and gives the database
 * connection back.
 */
class CaptureCursor implements DbCursor {

    private final EncryptedStore store;
    private final DbSimpleCursor rows;

    CaptureCursor(EncryptedStore store, DbSimpleCursor rows) {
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
        List<?> payloads = rows.nextBatch(batchSize);
        List<Object> batch = new ArrayList<>(payloads.size());
        for (Object payload : payloads) {
            batch.add(store.toDeletionData((DeletionPayload) payload));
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
