package t3.utils.pylo.documents;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.provider.ConnectionProvider;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;

/**
 * The documents a query reads from a collection, as the source of a transfer (an export, a
 * collection copy, a migration). The connection is taken from its provider when the first
 * document is asked for and given back on close.
 */
public class MongoImporter implements DocumentSource {

    /** Documents fetched per round trip when a large read is split into batches. */
    static final int BATCH_SIZE = 1000;

    private final ConnectionProvider connection;
    public final PagedQuery query;
    /** The query once its cursor is bound; ReaderCursor reads through it. */
    PagedQuery documentCursor;
    private boolean connectionTaken;

    /**
     * @param noCursorTimeout whether the server keeps the cursor open however long the transfer
     *                        takes between two batches (find queries only)
     * @param split           whether a large read is fetched in batches of {@value #BATCH_SIZE}
     */
    public MongoImporter(ConnectionProvider connection, PagedQuery query, boolean noCursorTimeout, boolean split) {
        this.connection = connection;
        this.query = query;
        if (noCursorTimeout && query instanceof FindQuery) {
            ((FindQuery) query).setNoCursorTimeout(true);
        }
        if (split) {
            query.setBatchSize(BATCH_SIZE);
        }
    }

    /** Binds the query to the connection, taking it from the provider the first time. */
    synchronized void ensureCursor() throws Exception {
        if (documentCursor != null) {
            return;
        }
        bind();
        documentCursor = query;
    }

    private void bind() throws Exception {
        if (!connectionTaken) {
            // The providers hand out the pool's connection objects, which are every connection type.
            Connection2 live = (Connection2) connection.getConnection();
            connectionTaken = true;
            query.bind(live);
        }
    }

    /** How many documents the query matches, counted on the server; -1 when that fails. */
    public synchronized long countDocuments() {
        try {
            bind();
            return query.countMatches();
        } catch (Exception e) {
            Logger.warn(e, "Could not count the documents of {}", getDisplayString());
            return -1;
        }
    }

    @Override
    public DocumentCursor openCursor() {
        return new ReaderCursor(this);
    }

    @Override
    public long size() {
        return countDocuments();
    }

    @Override
    public synchronized void close() {
        query.closeCursor();
        documentCursor = null;
        if (connectionTaken) {
            connectionTaken = false;
            connection.release();
        }
    }

    @Override
    public String getDisplayString() {
        return query.getDatabaseName() + "." + query.getCollectionName();
    }
}
