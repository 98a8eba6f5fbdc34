package t3.utils.query.model;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * A query whose results are read through a cursor, page by page, as the document readers read
 * {@link t3.utils.query.core.PagedQuery}: the query keeps its open cursor between pages. The
 * cursor opens on the first read, or by {@link #execute()}, with everything the query defines
 * (hint, comment and the other options as well as filter, sort and paging); it is closed at the
 * end of a read or by {@link #closeCursor()}.
 */
public abstract class PagedQuery extends t3.utils.query.core.PagedQuery implements CollectionQuery {
    private MongoCursor<Document> cursor;

    protected PagedQuery(String databaseName, String collectionName) {
        super(databaseName, collectionName);
    }

    /** Same as {@link #bind(Connection2)}. */
    public void setConnection(Connection2 connection) {
        bind(connection);
    }

    /** Same as {@link #getDatabaseName()}. */
    public String getDatabase() {
        return getDatabaseName();
    }

    /** Same as {@link #getCollectionName()}. */
    public String getCollection() {
        return getCollectionName();
    }

    /**
     * Opens a new cursor on the query's connection; a cursor opened before is closed.
     *
     * @throws IllegalStateException when the query has no connection
     */
    public synchronized MongoCursor<Document> execute() {
        closeCursor();
        cursor = open(collection());
        return cursor;
    }

    /**
     * Runs the query on the collection.
     */
    protected abstract MongoCursor<Document> open(MongoCollection<Document> collection);

    @Override
    public synchronized boolean hasNext() {
        if (cursor == null) {
            execute();
        }
        return cursor.hasNext();
    }

    @Override
    public synchronized Document nextDocument() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException("no more documents in " + this);
        }
        return cursor.next();
    }

    /** Same as {@link #nextDocument()}. */
    public Document next() {
        return nextDocument();
    }

    @Override
    public synchronized void closeCursor() {
        super.closeCursor();
        if (cursor != null) {
            try {
                cursor.close();
            } finally {
                cursor = null;
            }
        }
    }
}
