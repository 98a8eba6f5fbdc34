package t3.utils.query.core;

import com.mongodb.ExplainVerbosity;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CountOptions;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * A find on one collection that is read a page at a time: the definition (filter, projection,
 * sort, skip, limit, collation) and the open server cursor. The cursor is opened on the first
 * hasNext and stays open between pages, so a reader that stops after a page leaves it where the
 * next page starts; closeCursor (or a new bind to another connection) ends it.
 */
public class PagedQuery {

    protected final String databaseName;
    protected final String collectionName;

    protected Document filter = new Document();
    protected Document projection;
    protected Document sort;
    protected int skip;
    protected int limit;
    protected int batchSize;
    protected Collation collation;
    protected boolean partialResults;
    /** The name of the index the find must use (the collection tab's index hint), or null. */
    protected String hint;

    private Connection2 connection;
    private MongoCursor<Document> cursor;

    public PagedQuery(String databaseName, String collectionName) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /**
     * Makes the query run on the connection. Binding to another connection drops a cursor that
     * was opened on the previous one.
     */
    public void bind(Connection2 connection) {
        if (this.connection != connection)
            closeCursor();
        this.connection = connection;
    }

    /**
     * Gives the query a connection when it has none yet; a query already bound keeps its
     * connection and its open cursor, so a later page continues the same read.
     */
    public void attach(Connection2 connection) {
        if (this.connection == null)
            this.connection = connection;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public Document getFilter() {
        return filter;
    }

    public void setFilter(Document filter) {
        this.filter = filter == null ? new Document() : filter;
    }

    public Document getProjection() {
        return projection;
    }

    public void setProjection(Document projection) {
        this.projection = projection == null || projection.isEmpty() ? null : projection;
    }

    public Document getSort() {
        return sort;
    }

    public void setSort(Document sort) {
        this.sort = sort == null || sort.isEmpty() ? null : sort;
    }

    public int getSkip() {
        return skip;
    }

    /** Takes effect when the cursor is next opened. */
    public void setSkip(int skip) {
        this.skip = Math.max(skip, 0);
    }

    public int getLimit() {
        return limit;
    }

    /** 0 means no limit. */
    public void setLimit(int limit) {
        this.limit = Math.max(limit, 0);
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setCollation(Collation collation) {
        this.collation = collation;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setPartialResults(boolean partialResults) {
        this.partialResults = partialResults;
    }

    protected MongoCollection<Document> collection() {
        if (connection == null)
            throw new IllegalStateException("query " + this + " is not bound to a connection");
        return connection.getDatabase(databaseName).getCollection(collectionName);
    }

    /**
     * The number of documents the filter matches, counted past the skip and up to the limit.
     */
    public long countMatches() {
        CountOptions options = new CountOptions();
        if (skip > 0)
            options.skip(skip);
        if (limit > 0)
            options.limit(limit);
        if (collation != null)
            options.collation(collation);
        return collection().countDocuments(filter, options);
    }

    /** The server's explain of this find, at the given verbosity. */
    public Document explain(ExplainVerbosity verbosity) {
        return find().explain(verbosity);
    }

    private MongoCursor<Document> openCursor() {
        return find().iterator();
    }

    private FindIterable<Document> find() {
        FindIterable<Document> find = collection().find(filter);
        if (projection != null)
            find.projection(projection);
        if (sort != null)
            find.sort(sort);
        if (skip > 0)
            find.skip(skip);
        if (limit > 0)
            find.limit(limit);
        if (batchSize > 0)
            find.batchSize(batchSize);
        if (collation != null)
            find.collation(collation);
        if (partialResults)
            find.partial(true);
        if (hint != null)
            find.hintString(hint);
        return find;
    }

    public boolean hasNext() {
        if (cursor == null)
            cursor = openCursor();
        return cursor.hasNext();
    }

    public Document nextDocument() {
        if (!hasNext())
            throw new java.util.NoSuchElementException("no more documents in " + this);
        return cursor.next();
    }

    public void closeCursor() {
        if (cursor != null) {
            try {
                cursor.close();
            } finally {
                cursor = null;
            }
        }
    }

    @Override
    public String toString() {
        return databaseName + "." + collectionName + ".find(" + filter.toJson() + ")"
                + (sort == null ? "" : ".sort(" + sort.toJson() + ")") + (skip > 0 ? ".skip(" + skip + ")" : "")
                + (limit > 0 ? ".limit(" + limit + ")" : "");
    }
}
