package app.utils.docsview;

import java.util.concurrent.atomic.AtomicLong;

import t3.utils.query.core.PagedQuery;

/**
 * Names one request the UI started (a query, a page, a copy). Views keep the handle of their
 * latest request and drop results that arrive for an older one.
 */
public class TaskHandle {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long id = NEXT_ID.getAndIncrement();
    private final PagedQuery query;

    public TaskHandle() {
        this(null);
    }

    public TaskHandle(PagedQuery query) {
        this.query = query;
    }

    /** The query the request runs, or null for requests that are not queries. */
    public PagedQuery getQuery() {
        return query;
    }

    @Override
    public String toString() {
        return "TaskHandle#" + id + (query == null ? "" : " " + query);
    }
}
