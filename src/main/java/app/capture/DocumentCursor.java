/*
 * Wraps a MongoDB cursor over the context's query with optional skip and limit, handing out
 * documents in caller-sized batches. stop() only affects hasNext, which ends a reading loop
 * without closing the cursor; close releases the cursor.
 */
package app.capture;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;

import app.utils.connman.Connection2;

public class DocumentCursor implements Closeable {
    private final MongoCursor cursor;
    private volatile boolean stopped = false;

    public DocumentCursor(CaptureContext context) {
        Connection2 conn = context.getConnection();
        String dbName = context.getDatabaseName();
        String colName = context.getCollectionName();
        Document query = context.getQuery();
        Optional skip = context.getSkip();
        Optional limit = context.getLimit();

        FindIterable it = conn.getDatabase(dbName)
                .getCollection(colName)
                .find(query);

        if (skip.isPresent()) {
            it = it.skip((Integer) skip.get());
        }
        if (limit.isPresent()) {
            it = it.limit((Integer) limit.get());
        }

        // batchSize sets how many documents the driver fetches per round trip, independent of the
        // size passed to readBatch.
        this.cursor = it.batchSize(10000).cursor();
    }

    public boolean hasNext() {
        // Stopping makes this false even when documents remain.
        return cursor.hasNext() && !stopped;
    }

    /**
     * Ignores the stop flag and returns fewer than size items at the end of the results; e.g. 2500
     * documents read with size 1000 come back as 1000, 1000 and 500.
     */
    public List readBatch(int size) {
        List batch = new ArrayList<>();
        while (cursor.hasNext() && batch.size() < size) {
            batch.add((Document) cursor.next());
        }
        return batch;
    }

    @Override
    public void close() {
        cursor.close();
    }

    public void stop() {
        stopped = true;
    }
}
